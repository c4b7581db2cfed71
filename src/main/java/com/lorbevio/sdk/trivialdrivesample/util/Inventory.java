/*
 * Map from SKU to Purchase, filled only through the package-private addPurchase, by
 * IabHelper.queryPurchases.
 */
package com.lorbevio.sdk.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases that the user owns and has not consumed, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		// A second purchase of the same SKU replaces the first; getPurchase gives null for an
		// absent SKU.
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
