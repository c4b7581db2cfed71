/*
 * Exercises each payment route that the Unity purchase call picks with its first field: 0 opens
 * Google Play billing, 1 PayPal, 2 MOL and 3 a web page, plus the direct PopSDKApi calls. Tests
 * read the platform's order ids from the harness's records and answer the started payment screens
 * through onActivityResult. They then check what the platform recorded as paid and what
 * PayMakeUpUtil still holds for resending. Login in @Before must finish before any purchase, and
 * @After clears MOL's paid flag so it does not carry into the next test.
 */
package com.galralia.lorbevio;

import static com.galralia.lorbevio.AppHarness.openNext;
import static com.galralia.lorbevio.AppHarness.logCount;
import static com.galralia.lorbevio.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorbevio.sdk.NoticeBindActivity;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.util.PayMakeUpUtil;
import com.mol.payment.MOLPayment;
import com.paypal.android.sdk.payments.PayPalAnswer;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Google Play, PayPal, MOL and web payments, and the make-up of reports. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private static final String SKU = "com.galralia.lorbevio.mygame.01";
	private AppHarness harness;
	private UnityPlayerActivity activity;

	@Before
	public void startAndLogIn() throws Exception {
		harness = new AppHarness();
		activity = harness.start();
		activity.GetUnityMessage(1, "");
		waitFor(() -> AppHarness.unityMessages().size() == 1);
	}

	@After
	public void unpaid() {
		MOLPayment.setPaidForTest(false);
	}

	/** The id of the platform's n-th order of the product, once the platform has made it. */
	private static String order(String productId, int n) throws Exception {
		// Rebuilds the list on every poll from a copy of the records, so records added meanwhile
		// do not disturb the loop. Split on spaces, field 1 of an order record is the order id and
		// field 3 the product.
		final List<String> orders = new ArrayList<String>();
		waitFor(() -> {
			orders.clear();
			for (String record : new ArrayList<String>(AppHarness.platform.records)) {
				if (record.startsWith("order ") && record.split(" ")[3].equals(productId)) {
					orders.add(record.split(" ")[1]);
				}
			}
			return orders.size() >= n;
		});
		// n counts from 1: order(p, 2) returns the second order of product p.
		return orders.get(n - 1);
	}

	private static Intent nextStarted() throws Exception {
		// Waits until an activity start is queued, then takes it off the queue, so the next call
		// sees the start after it.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void googlePlayPurchaseRunsOneAtATimeAndRefusesUnsignedPurchases() throws Exception {
		// The fields after the route are product, price, p1, server and role; the web test's page
		// text shows server 5 and role 42.
		activity.GetUnityMessage(4, "0|" + SKU + "|0.99|p1|5|42");
		String order = order(SKU, 1);
		Intent buy = nextStarted();
		assertEquals("com.android.vending.billing.PURCHASE", buy.getAction());
		assertEquals(SKU, buy.getStringExtra("sku"));

		// While the first purchase is still open, a repeat gets a toast and does not start a
		// second purchase.
		activity.GetUnityMessage(4, "0|" + SKU + "|0.99|p1|5|42");
		AppHarness.idle();
		assertEquals("a second request waits for the first", "Please try again later", ShadowToast.getTextOfLatestToast());

		// The harness's default buy result is a cancel, which the app logs as a purchase error.
		activity.onActivityResult(10001, harness.billing.buyResultCode(), harness.billing.buyResult());
		assertTrue(logCount("SDK", "Error purchasing: IabResult: User canceled.") > 0);

		// With paid set, the result carries a purchase, but it fails signature verification, as
		// the log shows.
		harness.billing.setPaidForTest(true);
		activity.GetUnityMessage(4, "0|" + SKU + "|0.99|p1|5|42");
		order(SKU, 2);
		nextStarted();
		activity.onActivityResult(10001, harness.billing.buyResultCode(), harness.billing.buyResult());
		assertTrue(logCount("SDK", "Error purchasing: IabResult: Signature verification failed") > 0);
		// Sleeping and idling give any background report time to reach the platform before the
		// check that no paid record exists.
		Thread.sleep(300);
		AppHarness.idle();
		assertTrue("no key, no payment", !AppHarness.platform.records.toString().contains("paid " + order));
	}

	@Test
	public void payPalPaymentIsConfirmedAndAnUnboundUserIsAskedToBind() throws Exception {
		// A nanoTime product keeps this test's orders apart from records other tests left.
		String product = "o" + System.nanoTime();
		activity.GetUnityMessage(4, "1|" + product + "|0.99|p1|5|42");
		String order = order(product, 1);
		Intent request = nextStarted();
		assertEquals(PaymentActivity.class.getName(), request.getComponent().getClassName());
		PayPalPayment payment = request.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		// The PayPal request carries the amount as the string "0.99".
		assertTrue(payment.toJSONObject().toString(), payment.toJSONObject().toString().contains("\"amount\":\"0.99\""));
		// Before any answer, the order sits in the make-up store under state 0, waiting to be
		// reported.
		Map<String, String> initPay = PayMakeUpUtil.queryInitAndPay(activity, null, 0);
		assertEquals(order, initPay.get("orderId"));

		// An approved answer leads to a "paid" record for the order and clears its store entry. It
		// also toasts success and, because the guest is unbound, opens the bind notice.
		activity.onActivityResult(0, Activity.RESULT_OK, PayPalAnswer.approved(request, "PAY-1"));
		waitFor(() -> AppHarness.platform.records.contains("paid " + order + " 2 0.99"));
		waitFor(() -> PayMakeUpUtil.queryInitAndPay(activity, null, 0) == null);
		assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
		assertEquals(NoticeBindActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void payPalCancelReportsNothing() throws Exception {
		String product = "o" + System.nanoTime();
		// The cp order id given here is what the store lookup uses afterwards.
		PopSDKApi.sdkPayPalPay(activity, "cp-cancel", "5", "42", product, "1.99", "gems", "USD", "sandbox", "live");
		order(product, 1);
		nextStarted();
		// A cancel is only logged: nothing is reported, and the entry for cp-cancel stays in the
		// store.
		activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertTrue(logCount("SDK", "The user canceled.") > 0);
		assertNotNull("the order stays recorded", PayMakeUpUtil.queryInitAndPay(activity, "cp-cancel", 0));
	}

	@Test
	public void molPaymentAnswersUnpaidUnlessPaid() throws Exception {
		String product = "o" + System.nanoTime();
		activity.GetUnityMessage(4, "2|" + product + "|0.99|p1|5|42");
		order(product, 1);
		// Without the paid flag, MOL logs the result A10001 and no payment toast appears, so the
		// latest toast is still the login one.
		waitFor(() -> logCount("SDK", "result:A10001") > 0);
		assertEquals("no payment toast", "Login Success!", ShadowToast.getTextOfLatestToast());

		MOLPayment.setPaidForTest(true);
		// 2.50 MYR reaches MOL as amount=250, the price in hundredths.
		PopSDKApi.sdkMOLPay(activity, "cp-mol", "5", "42", product + "b", "2.50", "gems", "MYR", "sk", "sc", "pk", "pc");
		order(product + "b", 1);
		waitFor(() -> "Payment succeeded".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(logCount("MOL", "amount=250") > 0);
		assertEquals(NoticeBindActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void webPaymentOpensThePlatformsPage() throws Exception {
		activity.GetUnityMessage(4, "3|o1|0.99|p1|5|42");
		AppHarness.idle();
		Activity web = openNext();
		// The web screen's content view has a WebView as its first child; the URL it last loaded
		// is fetched directly here.
		String url = shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// The page must echo the product, role, server, game id, logged-in user and payment
		// method.
		assertTrue(page, page.contains("Product o1 for role 42 on server 5 (game 2127, user " + PopApi.getNowLoginUser() + "), payment method 17"));
	}

	@Test
	public void failedPaymentReportIsStoredAndSentAgain() throws Exception {
		String product = "o" + System.nanoTime();
		activity.GetUnityMessage(4, "1|" + product + "|0.99|p1|5|42");
		final String order = order(product, 1);
		Intent request = nextStarted();
		// With the platform stopped, the paid report fails, and the entry turns up under state 1.
		AppHarness.platform.stop();
		activity.onActivityResult(0, Activity.RESULT_OK, PayPalAnswer.approved(request, "PAY-2"));
		waitFor(() -> PayMakeUpUtil.queryInitAndPay(activity, null, 1) != null);
		assertEquals(order, PayMakeUpUtil.queryInitAndPay(activity, null, 1).get("orderId"));

		AppHarness.platform.start();
		// Once the platform is back, re-initialising the SDK resends stored failed reports. After
		// that, both states are empty.
		PopApi.sharedInstance().init(activity, "com.galralia.lorbevio", null, 2127, "en");
		waitFor(() -> AppHarness.platform.records.contains("paid " + order + " 2 0.99"));
		waitFor(() -> PayMakeUpUtil.queryInitAndPay(activity, null, 1) == null);
		assertNull(PayMakeUpUtil.queryInitAndPay(activity, null, 0));
	}
}
