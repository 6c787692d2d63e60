/*
 * Launches SplashScreen under different network and server conditions and checks where the start
 * leads: the network dialog offline, MainActivity for a new or a known device, and UpdateScreen
 * when the store version is newer. launch keeps the first started intent in the field next, which
 * each test reads afterwards. The deals server's nextReply and storeVersion are set per test to
 * shape its answers.
 */
package com.calritec.idsi.shoppingninja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.calritec.idsi.common.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import deals.DealsServer;

/** The start, from SplashScreen to the screen that follows it, and UpdateScreen. */
@RunWith(HostRunner.class)
public class StartTest {

	/**
	 * Set inside launch's wait condition; it stays null if only a dialog appeared or the wait
	 * timed out.
	 */
	private Intent next;

	private SplashScreen launch() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Each check takes a started intent off the queue, so next keeps the first one found; a
		// dialog alone also ends the wait.
		Screens.until(() -> (next = Screens.started()) != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return splash;
	}

	@Test
	public void offlineShowsTheNetworkDialogAndCancelClosesTheSplash() throws Exception {
		Screens.offline();
		SplashScreen splash = launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Screens.text(splash).contains("Please check your network connection."));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Finishing may take a turn of the looper, so the test waits for it before asserting.
		Screens.until(splash::isFinishing);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aNewDeviceRegistersAndReachesTheMainScreen() throws Exception {
		DealsServer.running();
		SplashScreen splash = launch();

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// A new device gets its UUID from register-uuid and keeps it in preferences.
		assertFalse(AppSettings.shoppingNinjaPref.getString("UUID", "").isEmpty());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aRegisteredDeviceGetsTheUserDetailsTheServerHolds() throws Exception {
		DealsServer.running();
		// With a UUID among the server's known devices, the start updates the device token instead
		// of registering, and Profile then shows the name and email the server returned.
		AppSettings.shoppingNinjaPref.edit().putString("UUID", "7d1c2f0e-5b7a-4c1e-9f3d-2a6b8e4c0d11").commit();
		launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Activity profile = Robolectric.buildActivity(Profile.class).setup().get();
		assertEquals("Asha Rao", ((TextView) profile.findViewById(R.id.txt_username)).getText().toString());
		assertEquals("asha.rao@example.com", ((TextView) profile.findViewById(R.id.txt_email)).getText().toString());
	}

	@Test
	public void aReplyWithoutDataStillReachesTheMainScreen() throws Exception {
		DealsServer server = DealsServer.running();
		// nextReply takes the place of the server's next device answer, so data is null and no
		// UUID is stored, yet the start still goes on.
		server.nextReply = "{\"data\":null}";
		launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppSettings.shoppingNinjaPref.getString("UUID", "").isEmpty());

		// the token update of a registered device
		AppSettings.shoppingNinjaPref.edit().putString("UUID", "7d1c2f0e-5b7a-4c1e-9f3d-2a6b8e4c0d11").commit();
		// The server clears nextReply after one use, so it is set again for the second launch.
		server.nextReply = "{\"data\":null}";
		launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aNewerStoreVersionOpensUpdateScreen() throws Exception {
		DealsServer server = DealsServer.running();
		// The store page now reports 1.1; the finally block restores 1.0 because the server lasts
		// for the whole run and other tests read it.
		server.storeVersion = "1.1";
		try {
			launch();
		} finally {
			server.storeVersion = "1.0";
		}
		assertEquals(UpdateScreen.class.getName(), next.getComponent().getClassName());
		// The update path leaves no UUID stored.
		assertTrue(AppSettings.shoppingNinjaPref.getString("UUID", "").isEmpty());

		// Update opens the store page
		Screens.open(next).findViewById(R.id.btn_update).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.calritec.idsi.shoppingninja",
				Screens.started().getDataString());
	}
}
