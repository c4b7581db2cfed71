/*
 * Wraps the Play Store's in-app billing v3 service for one-time "inapp" products. startSetup binds
 * the service and setup checks support and forwards SKU details; only after that do
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync run. The asyncInProgress flag allows
 * one of those three at a time. flagStartAsync sets it. flagEndAsync clears it, called from
 * finishAsync on the main thread for the two threaded calls, and from handleActivityResult or an
 * early failure for the purchase flow. Each purchase is checked by verifyPurchase against the
 * constructor's RSA key before it reaches a listener or the Inventory, and dispose unbinds, blocks
 * further use and makes finishAsync drop late callbacks.
 */
package com.lorbevio.sdk.trivialdrivesample.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lorbevio.sdk.google.GooglePayListener;
import com.lorbevio.sdk.google.MyIllegalStateException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (version 3) over the Play Store's billing service. One async
 * operation runs at a time; a purchase's data must carry a valid signature of the public key
 * given to the constructor, or the purchase is refused.
 */
public class IabHelper {
	/**
	 * Codes of zero and above are read from the service's bundles; the negative ones are produced
	 * only by this class.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Sent with every service call; setup fails unless isBillingSupported accepts this version for
	 * inapp items.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Application context, so binding and unbinding do not depend on the Activity that may have
	 * been passed in.
	 */
	private final Context context;
	private final String publicKey;
	/**
	 * finishAsync posts here, so query and consume listeners run on the main thread although their
	 * service calls run on a background thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLog = false;
	/**
	 * setupDone is set only by a successful setup and cleared by dispose; disposed never goes back
	 * to false, so a disposed helper cannot be set up again.
	 */
	private boolean setupDone = false;
	private boolean disposed = false;
	private boolean asyncInProgress = false;
	/**
	 * Name of the running operation, used only in the busy error message and the debug log.
	 */
	private String asyncOperation = "";
	/**
	 * Set in onServiceConnected, cleared on disconnect and in dispose.
	 */
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * requestCode and purchaseListener belong to the one pending purchase flow;
	 * handleActivityResult matches on the code and clears the listener so each flow reports once.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) throws MyIllegalStateException {
		checkNotDisposed();
		debugLog = enable;
	}

	/**
	 * Binds the billing service of packageName, checks in-app support and hands the detail JSON
	 * of the SKUs in querySkus ("ITEM_ID_LIST") to skuListener.
	 */
	public void startSetup(String packageName, final Bundle querySkus, final GooglePayListener skuListener,
			final OnIabSetupFinishedListener listener) throws MyIllegalStateException {
		// Setup runs at most once per helper, and never after dispose.
		checkNotDisposed();
		if (setupDone) {
			throw new MyIllegalStateException("IAB helper is already set up.");
		}
		// Binding is asynchronous, so the setup listener is called later from onServiceConnected,
		// not before startSetup returns, except when bindService fails.
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that completes after dispose is ignored, and the setup listener is
				// then never called.
				if (disposed) {
					return;
				}
				service = IInAppBillingService.Stub.asInterface(binder);
				// setup's blocking service calls run on the thread Android delivers
				// onServiceConnected on, the main thread.
				listener.onIabSetupFinished(setup(querySkus, skuListener));
			}
		};
		// setPackage makes the intent explicit, which bindService requires for service intents on
		// newer Android versions.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage(packageName);
		// false means nothing was bound: the listener hears BILLING_UNAVAILABLE at once and
		// setupDone stays false.
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * setupDone becomes true only if billing is supported and no RemoteException occurs; a SKU
	 * details reply with a bad code or no list still ends in "Setup successful."
	 */
	private IabResult setup(Bundle querySkus, GooglePayListener skuListener) {
		if (service == null) {
			return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		}
		try {
			int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error checking for billing v3 support.");
			}
			// Details are fetched only when the caller's bundle holds ITEM_ID_LIST; without it
			// setup just confirms support.
			if (querySkus.containsKey("ITEM_ID_LIST")) {
				Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, querySkus);
				ArrayList<String> detailList = details.getStringArrayList("DETAILS_LIST");
				logDebug("getSkuDetails:" + detailList);
				// skuListener is called only when the code is OK and DETAILS_LIST is present;
				// otherwise it is not called at all.
				if (details.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK && detailList != null) {
					skuListener.getGoogleSkuDetailList(detailList);
				}
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
		}
		setupDone = true;
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
	}

	public boolean ismAsyncInProgress() {
		return asyncInProgress;
	}

	/**
	 * Unbinds only while a service is connected. Dropping purchaseListener makes a later
	 * handleActivityResult return false.
	 */
	public void dispose() {
		disposed = true;
		setupDone = false;
		if (serviceConnection != null && service != null) {
			context.unbindService(serviceConnection);
		}
		serviceConnection = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * Queries the owned, unconsumed purchases; those whose signature does not verify are left out.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws MyIllegalStateException {
		// checkSetupDone throws before flagStartAsync, so a refused call leaves the busy flag
		// untouched.
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		// The service call blocks, so it runs on a new thread; result and inventory come back
		// through finishAsync on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				finishAsync(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Fills inventory from one getPurchases call with a null continuation token.
	 */
	private IabResult queryPurchases(Inventory inventory) {
		try {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = owned.getInt("RESPONSE_CODE");
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// A non-OK code is passed on as it is, and an OK code with a missing list becomes
			// IABHELPER_BAD_RESPONSE. For example, RESPONSE_CODE 0 with no data list gives -1002,
			// and RESPONSE_CODE 6 gives 6.
			if (response != BILLING_RESPONSE_RESULT_OK || dataList == null || signatureList == null) {
				return new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
						"Error refreshing inventory (querying owned items).");
			}
			for (int i = 0; i < dataList.size(); i++) {
				// Data and signatures pair by index. A failed check only skips and logs that
				// purchase; the refresh still reports success.
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
					inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				} else {
					Log.w("SDK", "IabHelper-purchase signature verification failed, not added: " + dataList.get(i));
				}
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		} catch (Exception e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
		}
	}

	/**
	 * Starts the Play Store's buy screen for the SKU; the result comes back through
	 * handleActivityResult with requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
			throws MyIllegalStateException {
		checkSetupDone("launchPurchaseFlow");
		// The flag stays set while the Play screen is open; it is cleared here only on failure,
		// otherwise by handleActivityResult.
		flagStartAsync("launchPurchaseFlow");
		try {
			// The empty last argument is the developer payload of the buy request.
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts so handleActivityResult can recognise its result; a
			// second launch is refused by the flag before it could overwrite them.
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Any failure, including a missing BUY_INTENT or a failed startIntentSenderForResult,
			// clears the flag and reports IABHELPER_SEND_INTENT_FAILED with no purchase.
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e), null);
		}
	}

	/**
	 * Handles the buy screen's result; returns false for any other request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws MyIllegalStateException {
		// Results for other request codes, or with no purchase pending, are left to the caller and
		// do not touch the async flag.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		checkSetupDone("handleActivityResult");
		flagEndAsync();
		// The flag is already cleared and the listener taken before any callback, so the listener
		// may start another operation and the flow reports once.
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as OK, so success then rests on resultCode and the
		// signature check.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// RESULT_OK with code 0 and a valid signature gives Success with a Purchase. RESULT_OK
		// with code 7 falls to the last branch and reports 7. RESULT_CANCELED with code 0 reports
		// IABHELPER_USER_CANCELLED.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null || !verifyPurchase(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed"), null);
				return true;
			}
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(purchaseData, signature));
			} catch (Exception e) {
				// A JSONException from parsing the purchase data is reported as
				// IABHELPER_BAD_RESPONSE.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		}
		return true;
	}

	/**
	 * Consuming removes the purchase from what getPurchases returns, so its SKU can be bought
	 * again; the token is the Purchase's purchaseToken field.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws MyIllegalStateException {
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
				} catch (Exception e) {
					// Any failure becomes IABHELPER_REMOTE_EXCEPTION; the message names the SKU
					// either way.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
						? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				finishAsync(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/** Ends the async operation and runs the listener call on the main thread. */
	private void finishAsync(final Runnable call) {
		// The flag is cleared inside the posted runnable, so calls made before it runs are still
		// refused and the listener itself may start a new operation. After dispose the flag is
		// still cleared but the listener is skipped.
		handler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				if (!disposed) {
					call.run();
				}
			}
		});
	}

	/**
	 * True when the signature is a valid SHA1withRSA signature of the data by the public key.
	 */
	boolean verifyPurchase(String signedData, String signature) {
		// The Base64 X.509 key is decoded on every call. Any failure, such as bad Base64 or a key
		// that does not parse, gives false rather than an exception.
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			// The signature covers the UTF-8 bytes, so the string must be the purchase JSON
			// exactly as returned, unchanged.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e("SDK", "IabHelper-verifyPurchase:" + e);
			return false;
		}
	}

	private void checkNotDisposed() throws MyIllegalStateException {
		if (disposed) {
			throw new MyIllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone(String operation) throws MyIllegalStateException {
		checkNotDisposed();
		if (!setupDone) {
			throw new MyIllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void flagStartAsync(String operation) throws MyIllegalStateException {
		if (asyncInProgress) {
			// The message names both operations, e.g. starting consume during refresh inventory.
			throw new MyIllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		asyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	private void flagEndAsync() {
		logDebug("Ending async operation: " + asyncOperation);
		asyncOperation = "";
		asyncInProgress = false;
	}

	private void logDebug(String message) {
		if (debugLog) {
			Log.d("SDK", "IabHelper-" + message);
		}
	}
}
