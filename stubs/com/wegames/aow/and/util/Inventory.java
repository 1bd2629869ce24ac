// Stand-in for Google Play in-app billing: what the store held when it was asked.
package com.wegames.aow.and.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchases;

	Inventory(Map<String, Purchase> purchases) {
		mPurchases = new LinkedHashMap<>(purchases);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<>(mPurchases.keySet());
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
