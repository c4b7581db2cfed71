package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service (no Play Store runs here). It sells the products
 * it is given with addProduct and answers unpaid: nothing is owned and a buy is cancelled. Only a
 * test's own call to setPaidForTest makes a buy succeed; the stand-in has no Google signing key,
 * so such a purchase carries no valid signature. The host hands its binder to bindService.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {

	private final Context context;
	private final Map<String, String> prices = new LinkedHashMap<String, String>();
	private final Map<String, String> owned = new LinkedHashMap<String, String>();
	private boolean paid = false;
	private String buyingSku;
	private int orders = 0;

	public PlayBillingStandIn(Context context) {
		this.context = context;
	}

	public void addProduct(String sku, String price) {
		prices.put(sku, price);
	}

	public void setPaidForTest(boolean paid) {
		this.paid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (prices.containsKey(sku)) {
				// The details hold only productId, type and price, while the Play Store's also
				// carry title, description, price_amount_micros and price_currency_code.
				details.add(json("productId", sku, "type", type, "price", prices.get(sku)));
			}
		}
		Bundle answer = answer(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!prices.containsKey(sku)) {
			return answer(4);
		}
		if (owned.containsKey(sku)) {
			return answer(7);
		}
		buyingSku = sku;
		Bundle answer = answer(0);
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/**
	 * What the buy screen returns for the last buy intent: cancelled, or when a test set it paid,
	 * the purchase data (the SKU is then owned until consumed).
	 */
	public Intent buyResult() {
		if (!paid) {
			return new Intent().putExtra("RESPONSE_CODE", 1);
		}
		orders++;
		// Unlike the Play Store's purchase data, this has no developerPayload, so the payload
		// given to getBuyIntent is never handed back.
		String data = json("orderId", "GPA." + orders, "packageName", context.getPackageName(), "productId", buyingSku,
				"purchaseTime", String.valueOf(System.currentTimeMillis()), "purchaseState", "0",
				"purchaseToken", "token." + orders);
		owned.put(buyingSku, data);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	public int buyResultCode() {
		return paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// The type and continuationToken are ignored, and every owned SKU comes back at once with
		// no INAPP_CONTINUATION_TOKEN, while the Play Store filters by type and pages long lists.
		Bundle answer = answer(0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
		ArrayList<String> signatures = new ArrayList<String>();
		for (int i = 0; i < owned.size(); i++) {
			signatures.add("");
		}
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String> item : owned.entrySet()) {
			if (item.getValue().contains("\"" + purchaseToken + "\"")) {
				owned.remove(item.getKey());
				return 0;
			}
		}
		return 8;
	}

	private static Bundle answer(int responseCode) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		return answer;
	}

	private static String json(String... pairs) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
