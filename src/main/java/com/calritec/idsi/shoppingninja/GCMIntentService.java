/*
 * A GCM service that rebroadcasts the registration id as GCM_REGISTER. It merges each pushed
 * product into a JSON array kept in shoppingNinjaPref under the product's group name, then hands
 * the product to NotificationHandler.
 */
package com.calritec.idsi.shoppingninja;

import android.content.Context;
import android.content.Intent;

import com.calritec.idsi.common.AppSettings;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives GCM's registration id, which SplashScreen stores, and the products the server pushes.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super(AppSettings.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Intent intent = new Intent("GCM_REGISTER");
		intent.putExtra("GCM_REG_ID", registrationId);
		context.sendBroadcast(intent);
	}

	/**
	 * The product in extra "data" joins the list its product_group names ("alc" or "ce") unless
	 * its record id is there already, and is shown as a notification.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			JSONObject product = new JSONObject(intent.getStringExtra("data"));
			String group = product.getString("product_group");
			String stored = AppSettings.shoppingNinjaPref.getString(group, "");
			JSONArray products = stored.equals("") ? new JSONArray() : new JSONArray(stored);
			boolean known = false;
			// Compares record ids as strings against every stored product; the loop does not stop
			// at the first match.
			for (int i = 0; i < products.length(); i++)
				known |= products.getJSONObject(i).getString("url_data_record_id").equals(product.getString("url_data_record_id"));
			if (!known) {
				products.put(product);
				// commit writes synchronously, so the list is saved before the notification can
				// open a screen that reads it.
				AppSettings.shoppingNinjaPref.edit().putString(group, products.toString()).commit();
			}
			// Runs even for a product already stored, so a repeat push notifies again without
			// adding a duplicate.
			NotificationHandler.sendNotification(product);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
