/*
 * Drives MainActivity and the screens it opens on the host, one person's steps at a time, and
 * checks what each screen shows or stores. Each test either cuts the network with Screens.offline
 * or starts DealsServer, seeds the preferences that AppSettings holds, and builds the activity
 * with Robolectric. Screens.until then runs the looper and any started services until an
 * asynchronous result appears. Each screen the app starts is read back with Screens.started and
 * opened with Screens.open, so the assertions follow the same chain of intents a device would.
 */
package com.calritec.idsi.shoppingninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calritec.idsi.common.AppSettings;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import deals.DealsServer;

/** The main screen's tabs and what they lead to. */
@RunWith(HostRunner.class)
public class MainActivityTest {

	@Test
	public void showsTheThreeTabsAndStartsProductRefresh() throws Exception {
		// offline, the refresh that MainActivity starts shows the settings alert
		Screens.offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals("Hot Deals", pager.getAdapter().getPageTitle(0));
		assertEquals("All Products", pager.getAdapter().getPageTitle(1));
		assertEquals("MyProducts", pager.getAdapter().getPageTitle(2));
		// Screens.text reads only views that are shown, so this proves the second tab's title is
		// visible and not only defined.
		assertTrue(Screens.text(main).contains("All Products"));

		// The alert comes from asynchronous work, so the test waits up to ten seconds of run time
		// for it instead of reading it at once.
		assertTrue(Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("Internet is not enabled. Do you want to go to the settings menu?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void productRefreshUpdatesAndRemovesStoredProductsAndMyProductsFollows() throws Exception {
		DealsServer.running();
		// One template for a stored product row: String.format fills the record id and the name,
		// giving 101 Red Wine and 102 Gin under "alc" and 202 Radio under "ce".
		String row = "{\"url_data_record_id\":\"%s\",\"product_name\":\"%s\",\"product_retailer\":\"Cellar\","
				+ "\"no_of_retailers\":\"2\",\"price_display\":\"$30.00\",\"product_image\":\"\"}";
		// commit() writes synchronously, so the lists are stored before either activity reads
		// them.
		AppSettings.shoppingNinjaPref.edit()
		.putString("alc", "[" + String.format(row, "101", "Red Wine") + "," + String.format(row, "102", "Gin") + "]")
		.putString("ce", "[" + String.format(row, "202", "Radio") + "]").commit();
		// DealsView is opened first so that it already shows Gin when the refresh runs, and the
		// later asserts prove that an open screen follows the stored change.
		DealsView myProducts = Robolectric.buildActivity(DealsView.class).setup().get();
		assertTrue(Screens.text(myProducts).contains("Gin"));
		Robolectric.buildActivity(MainActivity.class).setup();

		// The refresh ends with a broadcast, and waiting for the first broadcast intent is how the
		// test knows the stored lists have been rewritten.
		assertTrue(Screens.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty()));
		assertEquals("com.shoppingninja.PRODUCT_REFRESH",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// The test expects the refresh to keep only record 101 under alc, now at $24.99, and to
		// leave ce as an empty string, so records the server does not return are dropped.
		JSONArray alcohol = new JSONArray(AppSettings.shoppingNinjaPref.getString("alc", ""));
		assertEquals(1, alcohol.length());
		assertEquals("$24.99", alcohol.getJSONObject(0).getString("price_display"));
		assertEquals("", AppSettings.shoppingNinjaPref.getString("ce", "x"));
		// The result of until is not asserted here; the asserts below fail instead if the open
		// DealsView never drops Gin.
		Screens.until(() -> !Screens.text(myProducts).contains("Gin"));
		// The row text is the name, the retailer, the retailer count and the price, one a line as
		// Screens.text collects them. The count of 4 is the refreshed value and not the stored 2.
		assertTrue(Screens.text(myProducts).contains("Red Wine\nviewed at Cellar\n4 Retailers\n$24.99"));
		assertFalse(Screens.text(myProducts).contains("Radio"));
	}

	@Test
	public void productRefreshSkipsAListEmptiedBeforeARestart() throws Exception {
		DealsServer.running();
		// an emptied list read back after a restart is an equal but new empty string
		AppSettings.shoppingNinjaPref.edit().putString("alc", new String(""))
		.putString("ce", "[{\"url_data_record_id\":\"201\",\"price_display\":\"$35.00\"}]").commit();
		Robolectric.buildActivity(MainActivity.class).setup();

		assertTrue(Screens.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty()));
		// Electronics still goes from $35.00 to $129.00, so an empty alc, even as a distinct
		// String object, must not stop the refresh of the other list.
		assertEquals("$129.00", new JSONArray(AppSettings.shoppingNinjaPref.getString("ce", "")).getJSONObject(0).getString("price_display"));
	}

	/**
	 * Reads a TextView's current text as a plain String; a view of another type fails with
	 * ClassCastException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void hotDealsOpenProductView() throws Exception {
		DealsServer.running();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView deals = (ListView) main.findViewById(android.R.id.list);
		// Waits until the hot deals adapter is set and two rows are laid out, because the clicks
		// below use getChildAt(0) and getChildAt(1).
		assertTrue(Screens.until(() -> deals.getAdapter() != null && deals.getChildCount() == 2));
		deals.performItemClick(deals.getChildAt(0), 0, 0);
		ProductView product = (ProductView) Screens.open(Screens.started());

		assertEquals("Wireless Headphones", text(product, R.id.txt_productname));
		assertEquals("$49", text(product, R.id.txt_price));
		assertEquals("$89", text(product, R.id.txt_pricestrike));
		// The struck-through price is checked through its paint flag, because the text alone can't
		// show the strike.
		assertTrue((((TextView) product.findViewById(R.id.txt_pricestrike)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The discount is read from the view's content description, not from any text.
		assertEquals("44%", product.findViewById(R.id.txt_discount).getContentDescription());
		assertEquals("Over-ear, 30 hour battery.", text(product, R.id.txt_description));
		assertTrue(product.findViewById(R.id.lin_description).isShown());

		// The two heart images swap: a click shows the other image and hides the clicked one, and
		// clicking the red one brings the black one back.
		View black = product.findViewById(R.id.img_favouriteblack), red = product.findViewById(R.id.img_favouritered);
		black.performClick();
		assertTrue(red.isShown());
		assertFalse(black.isShown());
		red.performClick();
		assertTrue(black.isShown());
		assertFalse(red.isShown());

		// once the image is in, Share offers its text and the image written to the media store
		assertTrue(Screens.until(() -> ((ImageView) product.findViewById(R.id.img_product)).getDrawable() instanceof BitmapDrawable));
		product.findViewById(R.id.img_share).performClick();
		Intent chooser = Screens.started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Wireless Headphones - PRODUCT LINK -https://www.deals-portal.example/deal/wireless-headphones",
				share.getStringExtra(Intent.EXTRA_TEXT));
		// A content scheme shows the image is shared through a content provider and not as a file
		// path.
		assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		// Buy Now starts a view intent on the same deal link that the share text carries.
		product.findViewById(R.id.btn_buynow).performClick();
		assertEquals("https://www.deals-portal.example/deal/wireless-headphones", Screens.started().getDataString());

		// a whole-number price shows whole, and a description of "null" stays hidden
		deals.performItemClick(deals.getChildAt(1), 1, 1);
		ProductView wine = (ProductView) Screens.open(Screens.started());
		assertEquals("$12", text(wine, R.id.txt_price));
		assertFalse(wine.findViewById(R.id.lin_description).isShown());
	}

	@Test
	public void allProductsSuggestThenListOffersThenOpenTheDealPage() throws Exception {
		DealsServer.running();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.edt_search)).setText("smart");
		// Suggestions are fetched as the search text changes, and two rows are expected for
		// "smart".
		ListView suggestions = (ListView) main.findViewById(R.id.list_suggestions);
		// the second suggestion (Smart Speaker) has no photo, and Smart Watch's second offer no image
		assertTrue(Screens.until(() -> suggestions.getChildCount() == 2));
		assertEquals("Smart Watch", ((TextView) suggestions.getChildAt(0).findViewById(R.id.txt_productName)).getText().toString());
		assertEquals("Smart Speaker", ((TextView) suggestions.getChildAt(1).findViewById(R.id.txt_productName)).getText().toString());
		// The click listener sits on the row's container view, so the click is sent there and not
		// to the row itself.
		suggestions.getChildAt(0).findViewById(R.id.container).performClick();
		Intent product = Screens.started();
		// The product screen is keyed by the suggestion's "id" extra.
		assertEquals("p1", product.getStringExtra("id"));

		ListView offers = ((ProductMainView) Screens.open(product)).getListView();
		assertTrue(Screens.until(() -> offers.getChildCount() == 2));
		assertEquals("Smart Watch 40mm", ((TextView) offers.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
		// The first offer shows its lowest and highest price as a range and its retailer count in
		// lower case, unlike the "Retailers" of the MyProducts rows.
		assertEquals("$12.50 - $30.00", ((TextView) offers.getChildAt(0).findViewById(R.id.txt_lowhighprice)).getText().toString());
		assertEquals("3 retailers", ((TextView) offers.getChildAt(0).findViewById(R.id.txt_offers)).getText().toString());
		offers.getChildAt(0).findViewById(R.id.container).performClick();
		assertEquals("https://www.deals-portal.example/poc/smart-watch-40mm", Screens.started().getDataString());
	}

	@Test
	public void profileFromTheMenuEditsNameAndEmail() throws Exception {
		Screens.offline();
		// Profile reads this stored UserInfo JSON, and its uuid must survive the edit below.
		AppSettings.shoppingNinjaPref.edit().putString("UserInfo", "{\"uuid\":\"u-1\",\"name\":\"Asha Rao\",\"email\":\"asha@example.com\"}").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Menu item 0 is the one that opens Profile.
		shadowOf(main).clickMenuItem(0);
		Profile profile = (Profile) Screens.open(Screens.started());
		assertEquals("Asha Rao", text(profile, R.id.txt_username));
		assertEquals("asha@example.com", text(profile, R.id.txt_email));

		profile.findViewById(R.id.txt_editprofile).performClick();
		UpdateProfile edit = (UpdateProfile) Screens.open(Screens.started());
		((EditText) edit.findViewById(R.id.edt_name)).setText("Asha Menon");
		((EditText) edit.findViewById(R.id.edt_email)).setText("asha.menon@example.com");
		edit.findViewById(R.id.btn_save).performClick();
		// Saving finishes UpdateProfile and starts a new Profile, which the test opens to see the
		// new values; the name now appears in txt_firstname.
		assertTrue(edit.isFinishing());
		profile = (Profile) Screens.open(Screens.started());
		assertEquals("Asha Menon", text(profile, R.id.txt_firstname));
		assertEquals("asha.menon@example.com", text(profile, R.id.txt_email));
		// The edit rewrites the name and email but keeps the uuid in the stored JSON.
		assertEquals("u-1", new org.json.JSONObject(AppSettings.shoppingNinjaPref.getString("UserInfo", "")).getString("uuid"));

		profile.findViewById(R.id.img_back).performClick();
		assertTrue(profile.isFinishing());
	}
}
