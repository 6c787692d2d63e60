/*
 * Stand-in for Google Cloud Messaging's client library (GCM is a Google service that is not
 * rebuilt here). Registration makes a fresh registration id on the device and delivers it the
 * way GCM does: a REGISTRATION intent to the app's own package.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	public static void checkDevice(Context context) {
		// Only the API level is checked; the GCM library also requires Google Services Framework.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8");
	}

	// the app must declare a receiver for the registration intent
	public static void checkManifest(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty())
			throw new UnsupportedOperationException("No receiver for " + ACTION_REGISTRATION);
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		// The id is made locally here; the GCM library requests it from Google's service.
		String regId = UUID.randomUUID().toString();
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.sendBroadcast(intent);
	}
}
