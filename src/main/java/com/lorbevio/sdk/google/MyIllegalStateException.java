/*
 * Checked exception for IabHelper misuse, so every caller must catch or declare it, unlike the
 * unchecked IllegalStateException.
 */
package com.lorbevio.sdk.google;

/**
 * Thrown by IabHelper when it is used before setup, after dispose, or while another async
 * operation is in progress.
 */
public class MyIllegalStateException extends Exception {
	public MyIllegalStateException(String message) {
		super(message);
	}
}
