package com.kochava.android.tracker;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Kochava's tracker (the Kochava service is not reachable): records nothing remote;
 * it logs, under the tag "Kochava", each event it is given with its app id. There is no
 * attribution server, so getAttributionData stays null.
 */
public class Feature {

	private static boolean debug;
	private static boolean errorDebug;
	private static Handler attributionHandler;

	private final String appId;

	public Feature(Context context, Map<String, Object> datamap) {
		appId = String.valueOf(datamap.get("kochava_app_id"));
		Log.i("Kochava", "init app:" + appId + " " + datamap + " debug:" + debug + " errorDebug:" + errorDebug
				+ " attributionHandler:" + (attributionHandler != null));
	}

	public static void enableDebug(boolean flag) {
		debug = flag;
	}

	public static void setErrorDebug(boolean flag) {
		errorDebug = flag;
	}

	public static void setAttributionHandler(Handler handler) {
		attributionHandler = handler;
	}

	public static String getAttributionData() {
		return null;
	}

	public void eventStandard(EventParameters parameters) {
		Log.i("Kochava", "eventStandard " + parameters);
	}

	public void eventWithReceipt(String name, String value, Map<String, String> receipt) {
		Log.i("Kochava", "eventWithReceipt " + name + " " + value + " " + receipt);
	}

	public void event(String name, String value) {
		Log.i("Kochava", "event " + name + " " + value);
	}
}
