/*
 * Wraps the Kochava tracker in static methods. init stores the context and currency, registers an
 * attribution handler and builds the Feature tracker with the app id and an attribution request.
 * Each event method then fills EventParameters or a JSON payload with the stored userId and
 * currency and sends it through that tracker. init must run before any event method, since
 * kTracker stays null until then. setUserId must run before events if they are to carry a user id.
 */
package com.lorbevio.sdk.kochava;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.kochava.android.tracker.EventParameters;
import com.kochava.android.tracker.EventType;
import com.kochava.android.tracker.Feature;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Kochava {
	private static Feature kTracker;
	private static String userId;
	/**
	 * Default currency; init replaces it with its argument, so purchase and checkout events send
	 * the init value.
	 */
	private static String currency="usd";
	private static int checkoutAsGuest = 0;
	private static String customerId="";
	/**
	 * Receives attribution results once init registers it; each message reads the short
	 * attribution JSON from its data and the full attribution string from Feature.
	 */
	static Handler callback = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			String shortJsonString = msg.getData().getString("attributionData");
			String configJsonString = Feature.getAttributionData();
		}
	};
	private static Context context;

	public static void setUserId(String userId){
		Log.d("SDK","Kochava-setUserId:"+userId);
		Kochava.userId = userId;
	}
	/**
	 * errorFlag drives error debugging and logFlag drives log output; both go straight to Feature.
	 */
	public static void openDeug(boolean errorFlag ,boolean logFlag){
		Feature.enableDebug(logFlag);
		Feature.setErrorDebug(errorFlag);
	}

	public static void init(Context context,String mykochavaappguid,String currency){
		Kochava.context = context;
		Kochava.currency = currency;
		// Registers callback for the attribution data that the tracker below is asked for through
		// request_attribution.
		Feature.setAttributionHandler(callback);
		HashMap<String, Object> datamap = new HashMap<String, Object>();
		datamap.put("kochava_app_id",mykochavaappguid);
		datamap.put("request_attribution", true);
		kTracker = new Feature(context, datamap);
	}

	public static void checkoutStart(String contentType,String contentId){
		Log.d("SDK","Kochava-checkoutStart");
		EventParameters eventParameters = new EventParameters(EventType.CheckoutStart);
		// userId is null until setUserId runs, so events sent before then pass null here.
		eventParameters.userId(userId);
		eventParameters.contentId(contentId);
		eventParameters.contentType(contentType);
		eventParameters.currency(currency);
		kTracker.eventStandard(eventParameters);
	}

	public static void levelComplete(String level){
		Log.d("SDK","Kochava-levelComplete");
		EventParameters eventParameters = new EventParameters(EventType.LevelComplete);
		eventParameters.userId(userId);
		eventParameters.level(level);
		kTracker.eventStandard(eventParameters);
	}

	public static void purchase(float price,String orderId){
		Log.d("SDK","Kochava-purchase");
		EventParameters eventParameters = new EventParameters(EventType.Purchase);
		eventParameters.userId(userId);
		eventParameters.currency(currency);
		// The float price is passed as given; currency is the value init stored.
		eventParameters.price(price);
		eventParameters.orderId(orderId);
		kTracker.eventStandard(eventParameters);
	}

	public static void registrationComplete(String registrationMethod){
		Log.d("SDK","Kochava-registrationComplete");
		EventParameters eventParameters = new EventParameters(EventType.RegistrationComplete);
		eventParameters.userId(userId);
		eventParameters.registrationMethod(registrationMethod);
		kTracker.eventStandard(eventParameters);
	}

	public static void view(){
		Log.d("SDK","Kochava-view()");
		EventParameters eventParameters = new EventParameters(EventType.View);
		eventParameters.userId(userId);
		kTracker.eventStandard(eventParameters);
	}

	/**
	 * Track a purchase with a receipt.	price：购买价格；purchaseData：谷歌购买数据；dataSignature：数据签名
	 */
	public static void onGooglePlayPurchaseResult(float price,String purchaseData,String dataSignature)
	{
		Log.d("SDK","Kochava-onGooglePlayPurchaseResult");

		String eventName = "Purchase";//系统事件
		JSONObject valuePayload = new JSONObject();
		try
		{
			// No method in this class changes customerId or checkoutAsGuest, so every receipt
			// payload carries the same two values; sum is the price and items_in_basket is always
			// 1.
			valuePayload.put("customer_id",customerId);
			valuePayload.put("currency",currency);
			// put widens the float to double; a NaN or infinite price makes it throw
			// JSONException, so no event is sent and only the catch log records it.
			valuePayload.put("sum",price);
			valuePayload.put("items_in_basket",1);
			valuePayload.put("checkout_as_guest",checkoutAsGuest);

			String valueString = valuePayload.toString();
			HashMap<String, String> receiptObject = new HashMap<String, String>();
			receiptObject.put("purchaseData", purchaseData);
			receiptObject.put("dataSignature", dataSignature);
			// The receipt map carries Google Play's purchase data and signature unchanged next to
			// the JSON value string.
			kTracker.eventWithReceipt(eventName, valueString, receiptObject);
		}
		catch (JSONException e)
		{
			Log.d("SDK","Kochava-json exception populating payload - purchase with receipt ");
		}
	}

	/**
	 * Track a custom event 自定义事件，e.g. CustomEvents("use","param1")
	 */
	public static void CustomEvents(String eventName,String eventValue)
	{
		Log.d("SDK","Kochava-CustomEvents:"+eventName);
		// Sends the raw name and value string with no userId, unlike the standard events above.
		kTracker.event(eventName, eventValue);
	}
}
