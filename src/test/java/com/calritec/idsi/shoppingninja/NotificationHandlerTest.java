/*
 * Calls NotificationHandler's static senders directly and reads the posted notifications back by
 * id from the shadowed NotificationManager. title joins the content title and text, so each assert
 * checks both. The saved intent behind contentIntent is opened as a NotificationView to check what
 * a tap shows. The grouped product notification is checked by inflating its RemoteViews, after the
 * stored "alerts" list it reads has been seeded.
 */
package com.calritec.idsi.shoppingninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calritec.idsi.common.AppSettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** NotificationHandler's public calls, and the rules of the product notifications. */
@RunWith(HostRunner.class)
public class NotificationHandlerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * getNotification gives the notification posted last under that id, so each later post with id
	 * 1 replaces the earlier one.
	 */
	private Notification shown(int id) {
		return shadowOf(notifications).getNotification(id);
	}

	private String title(int id) {
		return shadowOf(shown(id)).getContentTitle() + ": " + shadowOf(shown(id)).getContentText();
	}

	@Test
	public void theTestNotificationNamesTheLastSegmentAndItsTapShowsTheDetails() throws Exception {
		NotificationHandler.sendTestNotification("Chrome", "https://shop.example/items/blue-kettle/", 5);
		// The title is the browser, and the text is the URL's last path segment with the trailing
		// slash ignored: .../items/blue-kettle/ gives blue-kettle.
		assertEquals("Chrome: blue-kettle", title(5));

		NotificationView view = (NotificationView) Screens.open(shadowOf(shown(5).contentIntent).getSavedIntent());
		assertEquals("Browser : Chrome", ((TextView) view.findViewById(R.id.Browser)).getText().toString());
		assertEquals("Last Visited URL : https://shop.example/items/blue-kettle/", ((TextView) view.findViewById(R.id.URL)).getText().toString());
		// The read time is the clock at sending, so only its HH:MM shape is checked.
		assertTrue(((TextView) view.findViewById(R.id.Time)).getText().toString().matches("Last History read time : \\d\\d:\\d\\d"));
	}

	@Test
	public void theStateDealAndErrorNotifications() throws Exception {
		NotificationHandler.sendBrowserStateNotification("Chrome", "closed", 6);
		NotificationHandler.sendStateNotification("GCM", "GCM registration error", 900);
		NotificationHandler.sendDealStatusNotification("https://shop.example/items/blue-kettle", 7);
		NotificationHandler.sendDealStatusNotification("blue-kettle", 8);
		NotificationHandler.sendErroNotification("RefreshProducts", "timed out", 9);

		// The browser state text is the browser name followed by the word Browser and the state; a
		// full URL and a bare name give the same deal text, as ids 7 and 8 show.
		assertEquals("Browser State: Chrome Browser closed", title(6));
		assertEquals("GCM: GCM registration error", title(900));
		assertEquals("No Deals Found: blue-kettle", title(7));
		assertEquals("No Deals Found: blue-kettle", title(8));
		assertEquals("Error occured: Error found in RefreshProducts", title(9));
		NotificationView view = (NotificationView) Screens.open(shadowOf(shown(9).contentIntent).getSavedIntent());
		// The error notification's tap reuses NotificationView: the message goes in the Browser
		// line and the time reads 00:00, unlike the current time of the test notification.
		assertEquals("Browser : timed out", ((TextView) view.findViewById(R.id.Browser)).getText().toString());
		assertEquals("Last History read time : 00:00", ((TextView) view.findViewById(R.id.Time)).getText().toString());
	}

	private String groupedRetailers(String stored, String retailer) throws Exception {
		AppSettings.shoppingNinjaPref.edit().putString("alerts", stored).commit();
		NotificationHandler.sendNotification(new JSONObject().put("product_retailer", retailer));
		// apply inflates the notification's RemoteViews so that the retailers line can be read as
		// an ordinary TextView.
		TextView text = (TextView) shown(1).contentView.apply(app, new FrameLayout(app)).findViewById(R.id.product_retailers);
		return text.getText().toString();
	}

	@Test
	public void theGroupedNotificationNamesTheLastTwoRetailers() throws Exception {
		// The newest retailer comes first, so B sent after a stored A gives "B,A and others". A
		// repeat of A, a blank stored retailer or an empty list each leave only the new retailer.
		assertEquals("viewed at B,A and others", groupedRetailers("[{\"product_retailer\":\"A\"}]", "B"));
		assertEquals("viewed at A", groupedRetailers("[{\"product_retailer\":\"A\"}]", "A"));
		assertEquals("viewed at B", groupedRetailers("[{\"product_retailer\":\" \"}]", "B"));
		assertEquals("viewed at B", groupedRetailers("[]", "B"));
		// The last call, an empty stored list plus one new product, gives a count of 1 with the
		// plural wording left unchanged.
		assertEquals("1 products found", shown(1).tickerText);
	}
}
