/*
 * Records Facebook App Events for checkout, level reached, content viewed, purchase, registration
 * and app activation. init creates the logger and stores the activity. Each event method returns
 * without logging until init has run, and onResume and onPause only activate or deactivate the app
 * once the activity is set. initParams supplies the currency name and type, and only the checkout
 * event uses them.
 */
package com.lorbevio.sdk.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

public class FacebookLog {
	private static AppEventsLogger logger;
	private static Activity context;
	private static String gameCurrencyName;
	private static String currencyType;
	
	/**
	 * Must run before any event method, because each of them returns early while the logger is
	 * null.
	 */
	public static void init(Activity c) {
		logger = AppEventsLogger.newLogger(c);
		context = c;
	}
	
	/**
	 * Until this is called, both values are null in the checkout event's parameters.
	 */
	public static void initParams(String gameCurrencyName, String currencyType) {
		FacebookLog.gameCurrencyName = gameCurrencyName;
		FacebookLog.currencyType = currencyType;
	}

	/**
	 * Reports the app as active to App Events for the stored activity; before init it only logs.
	 */
	public static void onResume() {
		Log.d("SDK", "FacebookLog-onresume");
		if(context == null) {
			Log.d("SDK", "FacebookLog context is null");
		}
		if (context != null) {
			AppEventsLogger.activateApp(context);
		}
	}
	
	public static void onPause() {
		Log.d("SDK", "FacebookLog-onPause");
		if(context == null) {
			Log.d("SDK", "FacebookLog context is null");
		}
		if (context != null) {
			AppEventsLogger.deactivateApp(context);
		}
	}
	
	public static void showInitiatedCheckout(String productGoodsId, String credits) {
		if(logger == null) {
			return;
		}
		Log.d("SDK", "showInitiatedCheckout-Fackebook");
		Bundle o = new Bundle();
		// The currency name is placed under the number-of-items parameter, and the product id
		// fills both the content type and the content id.
		o.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, gameCurrencyName);
		o.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productGoodsId);
		o.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productGoodsId);
		o.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyType);
		o.putString(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, credits);
		logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,o);  //提交
	}
	
	public static void showAchievedLevel(String level) {
		if(logger == null) {
			return;
		}
		Log.d("SDK", "showAchievedLevel-Fackebook-level:" + level);
		Bundle o = new Bundle();
		o.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
	    logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,o);  //提交
	}
	
	public static void showViewedContent() {
		if(logger == null) {
			return;
		}
		Log.d("SDK", "showViewedContent-Fackebook");
		Bundle o = new Bundle();
		logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,o);  //提交
	}
	
	/**
	 * Logs up to three events: a purchase valued at credits in USD when fnPay is "1", a
	 * spent-credits event when googlePay is "google", and an added-payment-info event on every
	 * call.
	 */
	public static void showPurchased(String productGoodsId, String credits, String fnPay, String googlePay) {
		if(logger == null) {
			return;
		}
		Log.d("SDK", "showPurchased-facebook-amount:" + productGoodsId + "   price:" + credits + "  flag:" + fnPay 
				+ " googleFlag:" + googlePay);
		if("1".equals(fnPay)) {
			Log.d("SDK", "showPurchased-facebook-1");
			Bundle o = new Bundle();
			o.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, credits);
			o.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			o.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productGoodsId);
			o.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
			// credits must parse as a double here; for example, "4.99" logs a purchase value of
			// 4.99. A non-numeric string throws NumberFormatException before the later events are
			// logged.
			logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, Double.parseDouble(credits), o);
		}
		if("google".equals(googlePay)) {
			Log.d("SDK", "showPurchased-facebook-google");
			Bundle o = new Bundle();
			o.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
			o.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productGoodsId);
			logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, o);
		}
		
		Bundle o = new Bundle();
		// The raw fnPay string is recorded as the success parameter, whatever its value.
		o.putString(AppEventsConstants.EVENT_PARAM_SUCCESS, fnPay);
		logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, o);  
	}
	
	public static void showRegistration(String way) {
		if(logger == null) {
			return;
		}
		Log.d("SDK", "showRegistration-method:" + way);
		Bundle o = new Bundle();
		o.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, way);
		logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, o);
	}
	
	public static void showActivatedApp() {
		if(logger == null) {
			return;
		}
		Log.d("SDK", "showActivatedApp");
		// Logs the activation event directly, separately from the activateApp call in onResume.
		logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
	}
	

}
