package com.kochava.android.tracker;

/**
 * Stand-in for Kochava's standard event types (Kochava's tracker is not served).
 */
public enum EventType {
	CheckoutStart, LevelComplete, Purchase, RegistrationComplete, View
}
