/*
 * The Application subclass, whose onCreate runs before any activity or service: it opens both
 * preference files and keeps them, and the application context, in static fields, so other classes
 * read them without needing a Context of their own.
 */
package com.calritec.idsi.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.Tracker;

public class ApplicationContextProvider extends Application {

	private static Context sContext;
	public static Intent singleProductNotificationIntent;
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		AppSettings.shoppingNinjaPref = getSharedPreferences("ShoppingNinja", MODE_PRIVATE);
		AppSettings.userDetailPref = AppSettings.shoppingNinjaPref;
		AppSettings.gmailShowPref = getSharedPreferences("GmailShow", MODE_PRIVATE);
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Created lazily on first use; synchronized so two callers never create two trackers.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null)
			mTracker = new Tracker();
		return mTracker;
	}
}
