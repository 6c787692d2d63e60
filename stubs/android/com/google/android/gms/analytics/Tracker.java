/*
 * Stand-in for Google Analytics' Tracker (a sign-in-backed analytics service that is not rebuilt
 * here). It keeps the fields it is given and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();

	public void setScreenName(String screenName) {
		fields.put("&cd", screenName);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> hit) {
	}
}
