// Stand-in for Facebook's Graph API: /me is answered from the token's profile, with only the fields asked.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mToken;
	private final GraphJSONObjectCallback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
		mToken = token;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/**
	 * Calls back at once on the calling thread, whereas Facebook's SDK sends the request and
	 * answers later.
	 */
	public void executeAsync() {
		JSONObject me = new JSONObject();
		try {
			for (String field : mParameters.getString("fields", "id").split(","))
				if (mToken.mProfile.containsKey(field))
					me.put(field, mToken.mProfile.getString(field));
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		mCallback.onCompleted(me, new GraphResponse());
	}
}
