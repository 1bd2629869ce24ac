// Stand-in for Facebook's SDK: hands the login screen's result to the callback that LoginManager registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public FacebookCallback<LoginResult> mLoginCallback;

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE || mLoginCallback == null)
			return false;
		if (data != null && data.hasExtra("error")) {
			mLoginCallback.onError(new FacebookException(data.getStringExtra("error")));
		} else if (resultCode == Activity.RESULT_OK && data != null) {
			// The result's extras are kept in the token as the profile that GraphRequest reads;
			// Facebook's real token carries no profile.
			AccessToken.setCurrentAccessToken(new AccessToken(data.getExtras()));
			mLoginCallback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
		} else {
			mLoginCallback.onCancel();
		}
		return true;
	}
}
