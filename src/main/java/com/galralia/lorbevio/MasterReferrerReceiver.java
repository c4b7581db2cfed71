/*
 * Broadcast receiver that logs each intent it receives and passes it, with its context, to a newly
 * created Kochava ReferralCapture.
 */
package com.galralia.lorbevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kochava.android.tracker.ReferralCapture;

public class MasterReferrerReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SDK","MasterReferrerReceiver-onReceive");
		ReferralCapture referralCapture = new ReferralCapture();
		referralCapture.onReceive(context, intent);
	}
}
