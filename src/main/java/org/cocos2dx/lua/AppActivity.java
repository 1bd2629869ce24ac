/*
 * Starts the game activity and builds the PlatformUtilsImpl through which native code reaches
 * Facebook login, Google sign-in and in-app billing. onCreate gives it the activity and each SDK
 * client, then starts billing setup; onActivityResult hands every returned screen result on to it.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.wegames.aow.and.util.IabHelper;
import com.wegames.aow.and.util.IabResult;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	private PlatformUtilsImpl m_platform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The PlatformUtils constructor stores each new instance for getInstance(), so native code
		// gets the platform of the latest activity.
		final PlatformUtilsImpl platform = m_platform = new PlatformUtilsImpl();
		platform.mActivity = this;
		platform.m_fbCb = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(platform.m_fbCb, platform.m_fbLoginCb);
		platform.mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(platform)
				.addOnConnectionFailedListener(platform)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
		platform.mHelper = new IabHelper(this, platform.m_basePublicKey);
		platform.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// The inventory is queried only after a successful setup, and its listener
				// consumes whatever the store still holds at start.
				if (result.isSuccess())
					platform.mHelper.queryInventoryAsync(platform.mGotInventoryListener);
				else
					System.err.println("Problem setting up in-app billing: " + result);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// m_platform is set in onCreate, which runs before any result can arrive.
		m_platform.onActivityResult(requestCode, resultCode, data);
	}
}
