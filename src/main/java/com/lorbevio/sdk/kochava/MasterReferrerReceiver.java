package com.lorbevio.sdk.kochava;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kochava.android.tracker.ReferralCapture;

/**
 * Handles the install referrer broadcast directly and passes it on to Kochava's ReferralCapture.
 */
public class MasterReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent install ) {
		Log.d("SDK","MasterReferrerReceiver-onReceive");
		// A new ReferralCapture handles each broadcast and receives the install intent as it came.
		new ReferralCapture( ).onReceive( context, install );
	}

}
