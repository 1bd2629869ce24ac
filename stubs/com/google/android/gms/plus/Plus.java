// Stand-in for Google+ of Google Play services: the person is the client's Google account.
package com.google.android.gms.plus;

import android.accounts.AccountManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {

	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static class People {
		/**
		 * Reads the id from AccountManager user data, whereas Play services reads it from the
		 * Google+ profile.
		 */
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected()
					? new Person(AccountManager.get(client.mContext).getUserData(client.mAccount, "id")) : null;
		}
	}

	public static class Account {
		public String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? client.mAccount.name : null;
		}

		public void clearDefaultAccount(GoogleApiClient client) {
			client.mAccount = null;
		}
	}
}
