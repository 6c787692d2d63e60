/*
 * Stand-in for Google Analytics' Tracker (an analytics service that is not rebuilt here). It
 * sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void setScreenName(String screenName) {
	}

	/**
	 * Keeps nothing; Google Analytics' Tracker stores the field.
	 */
	public void set(String key, String value) {
	}

	public void send(Map<String, String> hit) {
	}
}
