// Stand-in for Google Play services: connect() signs in with the device's Google account from AccountManager,
// or fails with SIGN_IN_REQUIRED and the account chooser as its resolution.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient = new GoogleApiClient();

		public Builder(Context context) {
			mClient.mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		/**
		 * Ignores the API and scope, whereas the real Builder adds them to what the connection
		 * requests.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	public Context mContext;
	/** The default account, kept until Plus.AccountApi clears it. */
	public Account mAccount;
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private boolean mConnected;

	/**
	 * Calls back before it returns, whereas the connect() of Play services only starts connecting
	 * and reports later.
	 */
	public void connect() {
		if (mAccount == null) {
			Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
			mAccount = accounts.length > 0 ? accounts[0] : null;
		}
		mConnected = mAccount != null;
		if (mConnected)
			mCallbacks.onConnected(null);
		else
			mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
					AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, null, null, null, null)));
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** connect() ends before it returns. */
	public boolean isConnecting() {
		return false;
	}
}
