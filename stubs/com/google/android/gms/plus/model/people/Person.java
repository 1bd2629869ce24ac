// Stand-in for Google+ of Google Play services.
package com.google.android.gms.plus.model.people;

public class Person {

	private final String mId;

	public Person(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}
}
