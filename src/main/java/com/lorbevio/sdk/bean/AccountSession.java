/*
 * Immutable value that PopApi.loginAnswer builds after each successful login or bind and hands to
 * the login or bind listener; isBound is 1 when the platform's bound field was 1, otherwise 0.
 */
package com.lorbevio.sdk.bean;

/**
 * The account the platform logged in: its user name, this device's ANDROID_ID, and whether the
 * account is bound to an email or Facebook account (1) or is a guest (0).
 */
public class AccountSession {
	private final String userName;
	private final String androidId;
	private final int isBound;

	public AccountSession(String userName, String androidId, int isBound) {
		this.userName = userName;
		this.androidId = androidId;
		this.isBound = isBound;
	}

	public String getUserName() {
		return userName;
	}

	public String getAndroidId() {
		return androidId;
	}

	public int getIsBound() {
		return isBound;
	}

	@Override
	public String toString() {
		return "AccountSession[userName=" + userName + ", androidId=" + androidId + ", isBound=" + isBound + "]";
	}
}
