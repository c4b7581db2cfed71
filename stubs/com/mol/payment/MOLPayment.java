package com.mol.payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for MOL's payment client (MOL's SDK and its payment service are not served). pay()
 * answers on the main thread with the request's reference, amount, currency and customer, and a
 * result of "A10001" (not paid). Only a test's own call to setPaidForTest makes it answer
 * "A10000" (paid).
 */
public class MOLPayment {

	private static boolean paid = false;

	private final String applicationCode;

	public MOLPayment(Context context, String secretKey, String applicationCode) {
		this.applicationCode = applicationCode;
	}

	public static void setPaidForTest(boolean paid) {
		MOLPayment.paid = paid;
	}

	public void pay(Context context, Bundle input, final PaymentListener listener) {
		Log.d("MOL", "pay-applicationCode:" + applicationCode + " input:" + input);
		final Bundle result = new Bundle(input);
		result.putString("result", paid ? "A10000" : "A10001");
		result.putString("resultInfo", paid ? "paid" : "not paid");
		result.putString("paymentId", paid ? "MOL-" + input.getString("referenceId") : "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onBack(1, result);
			}
		});
	}
}
