/*
 * Callback, set through CustomServiceActivity.init, that turns the game's unread customer-service
 * prompt on or off.
 */
package com.lorbevio.sdk.customservice.huanxin.util;

/**
 * onPrompt(true): a customer-service message arrived while the chat screen was closed;
 * onPrompt(false): the screen was opened and the messages were read.
 */
public interface HuanXinPromptListener {
	void onPrompt(boolean isOpen);
}
