/*
 * Immutable code and message. The constructor appends the code, so new IabResult(-1005, "User
 * canceled.") gives "User canceled. (response: -1005)".
 */
package com.lorbevio.sdk.trivialdrivesample.util;

/**
 * The outcome of an IabHelper operation: a billing response code (0 is success; IabHelper's own
 * errors are negative) and a message.
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Only code 0 is success; any other value, negative or positive, is a failure.
	 */
	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
