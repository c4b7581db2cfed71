/*
 * Callback that PopApi only stores and returns through its static setter and getter.
 */
package com.lorbevio.sdk;

/**
 * Told when an SDK screen closes: type 1 the login screens, 2 the Facebook screen.
 */
public interface CloseListener {
	void onClose(int type, boolean isClose);
}
