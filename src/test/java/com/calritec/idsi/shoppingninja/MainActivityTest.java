package com.calritec.idsi.shoppingninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.calritec.idsi.common.AppSettings;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import deals.DealsServer;

/** The main screen's tabs, and job 5: ProductRefresh, which it starts. */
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
		assertTrue(Screens.text(main).contains("All Products"));

		assertTrue(Screens.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("Internet is not enabled. Do you want to go to the settings menu?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void productRefreshUpdatesAndRemovesStoredProducts() throws Exception {
		DealsServer.running();
		AppSettings.shoppingNinjaPref.edit()
		.putString("alc", "[{\"url_data_record_id\":\"101\",\"price_display\":\"$30.00\"},{\"url_data_record_id\":\"102\"}]")
		.putString("ce", "[{\"url_data_record_id\":\"202\"}]").commit();
		Robolectric.buildActivity(MainActivity.class).setup();

		assertTrue(Screens.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty()));
		assertEquals("com.shoppingninja.PRODUCT_REFRESH",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		JSONArray alcohol = new JSONArray(AppSettings.shoppingNinjaPref.getString("alc", ""));
		assertEquals(1, alcohol.length());
		assertEquals("$24.99", alcohol.getJSONObject(0).getString("price_display"));
		assertEquals("4", alcohol.getJSONObject(0).getString("no_of_retailers"));
		assertEquals("", AppSettings.shoppingNinjaPref.getString("ce", "x"));
	}
}
