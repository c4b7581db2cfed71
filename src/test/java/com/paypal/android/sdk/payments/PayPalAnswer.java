/*
 * Takes the payment out of the request Intent and returns it inside an approved
 * PaymentConfirmation stored under EXTRA_RESULT_CONFIRMATION.
 */
package com.paypal.android.sdk.payments;

import android.content.Intent;

/**
 * A test's own answer of PayPal's payment screen (PayPal's servers are not reachable): the payment
 * approved, with the confirmation PayPal's SDK hands back.
 */
public class PayPalAnswer {
	public static Intent approved(Intent paymentRequest, String paymentId) {
		// A request without EXTRA_PAYMENT gives a null payment here, and the confirmation is built
		// with it anyway.
		PayPalPayment payment = paymentRequest.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		ProofOfPayment proof = new ProofOfPayment("approved", paymentId, "2026-12-16T00:00:00Z", "sale", "T" + paymentId);
		return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation("mock", payment, proof));
	}
}
