/*
 * Callback that PopApi.loginAnswer calls with the new session once a bind succeeds.
 */
package com.lorbevio.sdk;

import com.lorbevio.sdk.bean.AccountSession;

/**
 * Told when a guest account has been bound to an email or Facebook account.
 */
public interface BindListener {
	void onBindFinished(AccountSession result);
}
