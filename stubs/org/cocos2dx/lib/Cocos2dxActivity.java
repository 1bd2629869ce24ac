// Stand-in for the Cocos2d-x engine's activity, which is not rebuilt here: with no GL thread, the UI thread runs its work.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
