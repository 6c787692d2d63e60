/*
 * Loops over screens. Each screen is settled until two readings of its text, taken around one
 * settle, match; it is then printed under its class name and replaced by the activity of the
 * oldest started intent. The loop ends when nothing was started, and a screen whose text keeps
 * changing keeps the inner loop running.
 */
package com.calritec.idsi.shoppingninja;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import deals.DealsServer;

/**
 * The app's start, not a test: README's start command runs it. It starts the stand-in deals
 * server (not with -Dserver=off), launches SplashScreen in the host, and prints each screen the
 * app reaches with its visible text.
 */
@RunWith(HostRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		if (!"off".equals(System.getProperty("server")))
			DealsServer.running();
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		while (screen != null) {
			// the app has settled when a while of running it changes nothing on the screen
			String shown;
			do {
				shown = Screens.text(screen);
				Screens.settle();
			} while (!shown.equals(Screens.text(screen)));
			System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + shown);
			Intent next = Screens.started();
			screen = next == null ? null : Screens.open(next);
		}
	}
}
