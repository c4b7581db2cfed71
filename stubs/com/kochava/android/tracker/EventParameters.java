package com.kochava.android.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Kochava's standard event parameters (Kochava's tracker is not served): keeps each
 * value under its name; toString shows them.
 */
public class EventParameters {

	final EventType type;
	final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public EventParameters(EventType type) {
		this.type = type;
	}

	public void userId(String userId) {
		values.put("userId", userId);
	}

	public void contentId(String contentId) {
		values.put("contentId", contentId);
	}

	public void contentType(String contentType) {
		values.put("contentType", contentType);
	}

	public void currency(String currency) {
		values.put("currency", currency);
	}

	public void level(String level) {
		values.put("level", level);
	}

	public void price(float price) {
		values.put("price", price);
	}

	public void orderId(String orderId) {
		values.put("orderId", orderId);
	}

	public void registrationMethod(String registrationMethod) {
		values.put("registrationMethod", registrationMethod);
	}

	@Override
	public String toString() {
		return type + values.toString();
	}
}
