/*
 * Stand-in for Google Tag Manager: one TagManager for the app, holding its DataLayer. Nothing is
 * sent anywhere.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

	private static TagManager instance;
	private final DataLayer dataLayer = new DataLayer();

	public static synchronized TagManager getInstance(Context context) {
		if (instance == null)
			instance = new TagManager();
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}
}
