/*
 * Stand-in for GCM's GCMBaseIntentService: on its own thread, passes a registration id to
 * onRegistered and a pushed message to onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Only registration and message intents are handled here; the GCM library also dispatches
	 * errors, unregistrations and deleted messages.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction()))
			onRegistered(getApplicationContext(), intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		else if (ACTION_RECEIVE.equals(intent.getAction()))
			onMessage(getApplicationContext(), intent);
	}
}
