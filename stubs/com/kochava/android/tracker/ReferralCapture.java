package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Kochava's install-referrer receiver (Kochava's tracker is not served): keeps the
 * broadcast's referrer in the "kochava" preferences, where the tracker would read it, and logs it
 * under the tag "Kochava".
 */
public class ReferralCapture extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		context.getSharedPreferences("kochava", Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
		Log.i("Kochava", "referrer " + referrer);
	}
}
