/*
 * Robolectric tests under HostRunner that fire GCM's receive broadcast at the app and follow it to
 * the notification and to the screen its tap opens; they also cover the first-launch registration
 * handshake. DealsServer.running and Screens.offline set up the network conditions each test
 * expects.
 */
package com.calritec.idsi.shoppingninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calritec.idsi.common.AppSettings;
import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import deals.DealsServer;

/** GCM registration, and the products GCM pushes. */
@RunWith(HostRunner.class)
public class GCMTest {

	/**
	 * Fixture products, one per group, carrying the fields the product rows show; their record ids
	 * differ, so neither is taken for a duplicate.
	 */
	static final String WINE = "{\"url_data_record_id\":\"101\",\"product_group\":\"alc\",\"product_name\":\"Red Wine\","
			+ "\"product_retailer\":\"Cellar\",\"no_of_retailers\":\"1\",\"price_display\":\"$19.99\","
			+ "\"product_image\":\"https://api.dealsapp.example/images/red-wine.png\"}";
	static final String HEADPHONES = "{\"url_data_record_id\":\"201\",\"product_group\":\"ce\",\"product_name\":\"Headphones\","
			+ "\"product_retailer\":\"Sound Shop\",\"no_of_retailers\":\"6\",\"price_display\":\"$129.00\","
			+ "\"product_image\":\"https://api.dealsapp.example/images/headphones.png\"}";

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	static void push(String product) {
		// The intent GCM delivers to the app, limited to this package, with the product in the
		// "data" extra that onMessage parses.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(message.putExtra("data", product));
	}

	private Notification waitForNotification(String ticker) throws Exception {
		// Waits until the first notification carries the ticker, then asserts it is the only one,
		// so a grouped notification must replace the single one rather than add to it.
		Screens.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty()
				&& ticker.equals(shadowOf(notifications).getAllNotifications().get(0).tickerText));
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(ticker, shown.get(0).tickerText);
		return shown.get(0);
	}

	private Activity tap(Notification notification) throws Exception {
		// Opens the activity that the notification's content intent would start.
		return Screens.open(shadowOf(notification.contentIntent).getSavedIntent());
	}

	@Test
	public void theFirstLaunchStoresTheRegistrationIdAndALaterOneSkipsRegistration() throws Exception {
		Screens.offline();
		Robolectric.buildActivity(SplashScreen.class).setup();
		SharedPreferences tokenFlags = app.getSharedPreferences("TokenUpdate", Context.MODE_PRIVATE);
		// Waits for the TokenUpdate_ flag of the current AppVersionCode to become true.
		assertTrue(Screens.until(() -> tokenFlags.getBoolean("TokenUpdate_" + AppSettings.AppVersionCode, false)));
		String token = GCMRegistrar.getRegistrationId(app);
		assertFalse(token.isEmpty());
		assertEquals(token, AppSettings.shoppingNinjaPref.getString("device_token", ""));

		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// A second launch must send no broadcast at all, which shows registration was skipped, and
		// must keep the stored token.
		Robolectric.buildActivity(SplashScreen.class).setup();
		Screens.settle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals(token, AppSettings.shoppingNinjaPref.getString("device_token", ""));
	}

	@Test
	public void aPushedProductIsKeptAndNotifiedAndItsTapShowsIt() throws Exception {
		DealsServer.running();
		push(WINE);
		Activity comparison = tap(waitForNotification("Red Wine"));

		// One stored alcohol product proves onMessage kept it; the row text checks name, retailer,
		// retailer count and price.
		assertEquals(1, new JSONArray(AppSettings.shoppingNinjaPref.getString("alc", "")).length());
		assertEquals(ProductComparisonView.class, comparison.getClass());
		assertTrue(Screens.text(comparison).contains("Red Wine\nviewed at Cellar\n1 Retailer\n$19.99"));
	}

	@Test
	public void aSecondProductGivesTheGroupedNotificationAndItsTapShowsBothLists() throws Exception {
		DealsServer.running();
		push(WINE);
		waitForNotification("Red Wine");
		push(HEADPHONES);
		// The second push, in the other group, turns the notification into the grouped one, and
		// its tap opens DealsView with both lists.
		Activity deals = tap(waitForNotification("2 products found"));

		assertEquals(DealsView.class, deals.getClass());
		Screens.settle();
		String shown = Screens.text(deals);
		assertTrue(shown.contains("Red Wine"));
		assertTrue(shown.contains("Headphones\nviewed at Sound Shop\n6 Retailers"));
	}

	@Test
	public void offlineAPushedProductShowsTheSettingsAlertInstead() throws Exception {
		Screens.offline();
		push(WINE);
		assertTrue(Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Without a network the push raises a dialog and posts no notification.
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}
}
