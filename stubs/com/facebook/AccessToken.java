// Stand-in for Facebook's SDK, which Maven can't give here: a token holds the user's id and profile fields that the login screen returned.
package com.facebook;

import android.os.Bundle;

public class AccessToken {

	private static AccessToken sCurrent;

	final Bundle mProfile;

	public AccessToken(Bundle profile) {
		mProfile = profile;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
	}
}
