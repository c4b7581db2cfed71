package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an Easemob (HuanXin) text message: sender, receiver, text, attributes sent along,
 * and whether the receiver has read it.
 */
public class EMMessage {
	public final String from;
	public final String to;
	public final String text;
	public final Map<String, String> attributes = new HashMap<String, String>();
	boolean unread = true;

	public EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public EMMessage setAttribute(String name, String value) {
		attributes.put(name, value);
		return this;
	}
}
