/*
 * Runs a PayPal sale through the PayPal Android SDK and reports an approved payment to PopApi.
 * onBuyPressed chooses sandbox or live from PopApi's test flag and stores price, currency,
 * description and product in static fields, then asks PopApi to open an order. payGameCoin reads
 * those fields, starts PayPalService and PaymentActivity, and records the order ids.
 * onActivityResult stops the service and, for an approved confirmation, passes the PayPal payment
 * id to lorbevioPaySuccess. All state is static, so a second payment started before the first
 * result arrives overwrites the first one's fields.
 */
package com.lorbevio.sdk.paypal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.lorbevio.sdk.NoticeBindActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.ui.UiUtil;
import com.lorbevio.sdk.util.FontAndLangSetUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPal {
	
	private static final String TAG = "SDK";
	/*
	 * - Set the environment; onBuyPressed switches it to "sandbox" or "live".
	 */
	private static String configEnvironment = "mock";
	
	/*
	 * - Set to the CLIENT ID corresponding to the environment above.
	 */
	private static String configClientId = "credentials from developer.paypal.com";
	/**
	 * Built anew in payGameCoin from the current environment and client id, and sent to both the
	 * service and the activity.
	 */
	private static PayPalConfiguration config = null;
	
	private static Activity activity;
	private static String amount = "";
	private static String currency;
	private static String description;
	private static String orderId;
	private static String cpOrderId;
	private static String packageId = "";
	/**
	 * Set to 1 by payGameCoin and back to 0 once a result is handled; results arriving while it is
	 * 0 are ignored.
	 */
	private static int onActivityResultFlag = 0;
	/**
	 * 1 from the moment payGameCoin starts PayPalService until destroy stops it.
	 */
	private static int ondestroyFlag = 0;
	/**
	 * Set true by payGameCoin and not cleared anywhere in this class; callers read and reset it
	 * through the accessors.
	 */
	private static boolean paypalFlag = false;
	
	public static boolean isPaypalFlag() {
		return paypalFlag;
	}

	public static void setPaypalFlag(boolean isPaypalFlag) {
		PayPal.paypalFlag = isPaypalFlag;
	}


	public static void onBuyPressed(Activity payActivity, String sandboxInitConfigClientId, String productInitConfigClientId, int gameId, String serverId, String cpOrderId, String price, String currency, String description, String roleId, String productId) 
	{
		if (PopApi.isTestflag()) {
			configEnvironment = "sandbox";
			configClientId=sandboxInitConfigClientId;
		} else {
			configEnvironment = "live";
			configClientId=productInitConfigClientId;
		}
		amount = price;
		PayPal.currency = currency;
		PayPal.description = description;
		packageId = productId;
		
		// serverId and roleId must parse as int, e.g. "12" gives 12; any other text throws
		// NumberFormatException before the order is opened.
		PopApi.sharedInstance().initPayOrder(payActivity, 2, Integer.parseInt(serverId), productId, price, Integer.parseInt(roleId), cpOrderId, 0);
	}
	
	public static void payGameCoin(Activity payActivity, String cpOrderId, String orderId, String price, String roleId)
	{
		paypalFlag = true;
		activity = payActivity;
		Log.d(TAG, "PayPalActivity--init-initConfigEnvironment:" + configEnvironment + "---initConfigClientId:" + configClientId + "---packageId:" + packageId + "----roleId:" + roleId);
		config = new PayPalConfiguration().environment(configEnvironment).clientId(configClientId);
		Intent intent = new Intent(activity, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		activity.startService(intent);
		Log.d(TAG, "PayPalActivity--onBuyPressed-price:" + price + "-----currency:" + currency + "-----description:" + description);
		// The price text is parsed as a BigDecimal, so "9.99" keeps its exact value; text that is
		// not a number throws NumberFormatException.
		PayPalPayment payment = new PayPalPayment(new BigDecimal(price), currency, description,
				PayPalPayment.PAYMENT_INTENT_SALE);
		Intent intent1 = new Intent(activity, PaymentActivity.class);
		intent1.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
		intent1.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		// onActivityResult only logs the request code, so the flag set below, not the code 0,
		// decides whether a result is handled.
		activity.startActivityForResult(intent1, 0);
		PayPal.orderId = orderId;
		PayPal.cpOrderId = cpOrderId;
		PayPal.onActivityResultFlag = 1;
		PayPal.ondestroyFlag = 1;
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "PayPalActivity--onActivityResult-requestCode:" + requestCode + "---resultCode:" + resultCode + " data:" + data);
		// The service is stopped before the result code is checked, whatever that code is.
		destroy();
		if (PayPal.onActivityResultFlag == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// PaymentConfirmation info received from PayPal
				FacebookLog.showInitiatedCheckout(packageId, "1");
				Log.d(TAG, "PayPalActivity-onActivityResult-Activity.RESULT_OK");
				PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
				Log.d(TAG, "PayPalActivity-onActivityResult-confirm:" + confirm);
				if (confirm != null) {
					Log.d(TAG, "PayPalActivity-onActivityResult-confirm:" + confirm);
					try {
						Log.i(TAG, "PayPalActivity-onActivityResult1:" + confirm.toJSONObject().toString(4));
						Log.i(TAG, "PayPalActivity-onActivityResult2:" + confirm.getPayment().toJSONObject().toString(4));
						// The confirmation JSON holds a nested "response" object whose "state" and
						// "id" are read; if "response" is missing, optString gives an empty
						// string, which new JSONObject rejects with a JSONException caught below.
						JSONObject json = new JSONObject(confirm.toJSONObject().toString(4));
			            String response = json.optString("response");
			            Log.d(TAG, "PayPal-response:" + response);
			            JSONObject newjson =new JSONObject(response);
			            String state = newjson.optString("state");
			            Log.d(TAG, "PayPal-state:" + state);
			            if ("approved".equals(state)) {
			            	String payId = newjson.optString("id");
			            	Log.d(TAG, "PayPal-payId:" + payId);
			            	// amount is the price text saved by onBuyPressed, parsed as a float,
			            	// e.g. "9.99" gives 9.99f.
			            	PopApi.sharedInstance().lorbevioPaySuccess(activity, 2, packageId, payId, "", "", Float.parseFloat(amount), cpOrderId, orderId, 0);
			            	UiUtil.showToast(activity, FontAndLangSetUtil.errorNetWork(4, true));
			            	// When the account is not bound, NoticeBindActivity opens after the
			            	// success toast.
			            	if (!PopApi.sharedInstance().isBindStatus()) {
			            		Intent i = new Intent(activity, NoticeBindActivity.class);
								activity.startActivity(i);
			            	}
			            }
					} catch (JSONException e) {
						Log.e(TAG, "PayPalActivity-onActivityResult:an extremely unlikely failure occurred: ", e);
						UiUtil.showToast(activity, FontAndLangSetUtil.errorNetWork(5, false));
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i(TAG, "PayPalActivity-onActivityResult:The user canceled.");
				FacebookLog.showInitiatedCheckout(amount, "0");
				FacebookLog.showPurchased(String.valueOf(packageId), amount, "0", "1");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Log.i(TAG, "PayPalActivity-onActivityResult:An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
				FacebookLog.showInitiatedCheckout(amount, "0");
				FacebookLog.showPurchased(String.valueOf(packageId), amount, "0", "1");
				UiUtil.showToast(activity, FontAndLangSetUtil.errorNetWork(5, false));
			}
			// Cleared after every result code, including ones no branch above matches, so later
			// results are ignored until the next payGameCoin.
			PayPal.onActivityResultFlag = 0;
		}
	}

	public static void destroy() {
		Log.d(TAG, "PayPalActivity--destroy");
		// Stop the PayPal service.
		if (PayPal.ondestroyFlag == 1) {
			// Uses the activity saved by payGameCoin; the flag keeps a second call from stopping
			// the service again.
			activity.stopService(new Intent(activity, PayPalService.class));
			PayPal.ondestroyFlag = 0;
		}
	}

}
