/*
 * Stand-in for GCM's GCMBroadcastReceiver: hands what GCM sends the app (a registration id, a
 * pushed message) to the app's GCMIntentService, which lives in the app's own package.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// No wake lock is held here, unlike the GCM library's receiver.
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
