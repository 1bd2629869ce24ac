// Stand-in for Google Play in-app billing: the stand-in store signs nothing, so the signature is empty.
package com.wegames.aow.and.util;

import java.util.Map;

import org.json.JSONObject;

public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return new JSONObject(Map.of("productId", mSku, "developerPayload", mDeveloperPayload)).toString();
	}

	public String getSignature() {
		return "";
	}
}
