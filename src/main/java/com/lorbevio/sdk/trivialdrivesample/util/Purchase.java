/*
 * Parses purchase data JSON once for its SKU and token, and keeps the raw string, whose exact
 * bytes the signature covers.
 */
package com.lorbevio.sdk.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as Google Play reports it: its purchase data JSON and the signature of it.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String token;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		// Throws JSONException if the text is not a JSON object. A missing productId or
		// purchaseToken becomes an empty string through optString.
		JSONObject json = new JSONObject(originalJson);
		this.sku = json.optString("productId");
		this.token = json.optString("purchaseToken");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Purchase:" + originalJson;
	}
}
