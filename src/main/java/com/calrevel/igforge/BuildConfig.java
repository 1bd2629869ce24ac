package com.calrevel.igforge;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
