/*
 * Seeds the stored product lists under "alc" and "ce", opens DealsView offline and checks the rows
 * it shows and the swipe-to-delete flow. A swipe is a hand-made pair of down and up touches on one
 * list, followed by a click on a button of the confirm dialog. The stored JSON is then read back,
 * or DealsView is opened again, to prove the change was written.
 */
package com.calritec.idsi.shoppingninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.calritec.idsi.common.AppSettings;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The MyProducts lists, here as DealsView shows them, and their swipe-delete. */
@RunWith(HostRunner.class)
public class MyProductsTest {

	/**
	 * Product rows in their stored shape; a no_of_retailers of 1 shows as "1 Retailer" and higher
	 * counts show as "Retailers".
	 */
	private static final String WINE = "{\"url_data_record_id\":\"101\",\"product_name\":\"Red Wine\",\"product_retailer\":\"Cellar\","
			+ "\"no_of_retailers\":\"1\",\"price_display\":\"$19.99\",\"product_image\":\"\"}";
	private static final String GIN = "{\"url_data_record_id\":\"103\",\"product_name\":\"Gin\",\"product_retailer\":\"Cellar\","
			+ "\"no_of_retailers\":\"3\",\"price_display\":\"$21.00\",\"product_image\":\"\"}";
	private static final String RADIO = "{\"url_data_record_id\":\"201\",\"product_name\":\"Radio\",\"product_retailer\":\"Sound Shop\","
			+ "\"no_of_retailers\":\"2\",\"price_display\":\"$35.00\",\"product_image\":\"\"}";

	/**
	 * Opening with the network cut and then settling fills the rows from the seeded preferences; a
	 * second call in the same test stands for a restart.
	 */
	private DealsView open() throws Exception {
		Screens.offline();
		DealsView deals = Robolectric.buildActivity(DealsView.class).setup().get();
		Screens.settle();
		return deals;
	}

	/** Swipes the list's first row to the left and answers the dialog that asks to delete it. */
	private void swipeFirstRow(DealsView deals, int list, int answer) throws Exception {
		ListView rows = (ListView) deals.findViewById(list);
		// A down at x 250 and an up at x 40 on the same y, 100 ms apart, make a 210-pixel move to
		// the left that the list reads as a swipe.
		long now = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 20, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 20, 0));
		// getLatestAlertDialog returns the newest dialog, so if the swipe opened none, the message
		// check fails here.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this product?", shadowOf(dialog).getMessage());
		dialog.getButton(answer).performClick();
		Screens.settle();
	}

	@Test
	public void listsBothGroupsAndASwipeDeleteStaysAfterARestart() throws Exception {
		AppSettings.shoppingNinjaPref.edit().putString("alc", "[" + WINE + "," + GIN + "]").putString("ce", "[" + RADIO + "]").commit();
		DealsView deals = open();
		assertTrue(Screens.text(deals).contains("Red Wine\nviewed at Cellar\n1 Retailer\n$19.99\n"));
		assertTrue(Screens.text(deals).contains("Gin\nviewed at Cellar\n3 Retailers\n$21.00\n"));
		assertTrue(Screens.text(deals).contains("Radio\nviewed at Sound Shop\n2 Retailers\n$35.00\n"));

		swipeFirstRow(deals, R.id.list_alcohol, AlertDialog.BUTTON_POSITIVE);
		assertFalse(Screens.text(deals).contains("Red Wine"));
		// A second DealsView reads the lists afresh from preferences, so the deletion must have
		// been stored and not only removed from the adapter.
		String restarted = Screens.text(open());
		assertFalse(restarted.contains("Red Wine"));
		assertTrue(restarted.contains("Gin"));
	}

	@Test
	public void decliningKeepsTheProductAndDeletingTheLastStoresAnEmptyList() throws Exception {
		AppSettings.shoppingNinjaPref.edit().putString("ce", "[" + RADIO + "]").commit();
		DealsView deals = open();
		swipeFirstRow(deals, R.id.list_electronics, AlertDialog.BUTTON_NEGATIVE);
		// Declining leaves the stored array with its one entry.
		assertEquals(1, new JSONArray(AppSettings.shoppingNinjaPref.getString("ce", "")).length());
		assertTrue(Screens.text(deals).contains("Radio"));

		swipeFirstRow(deals, R.id.list_electronics, AlertDialog.BUTTON_POSITIVE);
		// Deleting the only product stores an empty string, not "[]"; the null default makes the
		// check fail if the key were removed.
		assertEquals("", AppSettings.shoppingNinjaPref.getString("ce", null));
	}
}
