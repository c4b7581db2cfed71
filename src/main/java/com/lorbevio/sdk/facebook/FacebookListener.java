/*
 * Callback for a failed Facebook dialog, given a type and a message.
 */
package com.lorbevio.sdk.facebook;

/**
 * Told when a Facebook share or message dialog is cancelled or fails.
 */
public interface FacebookListener {
	void onFailed(int type, String message);
}
