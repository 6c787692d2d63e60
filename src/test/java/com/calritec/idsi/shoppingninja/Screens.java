/*
 * Plays the part of the Android system between a test's steps. settle and until advance the paused
 * main looper in small steps, run any services the app has queued, and sleep briefly so that real
 * background threads and network calls can finish. started and open pass control from one screen
 * to the next by taking a started intent and building its activity, while text walks a screen's
 * shown views into one string that tests can search.
 */
package com.calritec.idsi.shoppingninja;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the host does between a person's steps: runs the app's looper, clock and background work,
 * opens the screen the app started, and reads what a screen shows.
 */
public class Screens {

	/** Runs the app for about two seconds of real time and ten of its clock. */
	public static void settle() throws Exception {
		// The sleep lets real threads, such as network calls, finish between rounds; advancing
		// looper time alone would not wait for them.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			runServices();
			Thread.sleep(50);
		}
	}

	/** Runs the app until the condition holds, for ten seconds at most. */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 100 ms of looper time give the ten-second cap. The condition is checked
		// before each round, so one that is already true returns at once without running anything.
		for (int i = 0; i < 400; i++) {
			if (condition.call())
				return true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			runServices();
			Thread.sleep(25);
		}
		// A timeout returns false instead of throwing, so callers that ignore the result depend on
		// their later asserts.
		return false;
	}

	/** Runs each service the app started, as the system would. */
	public static void runServices() throws ClassNotFoundException {
		Intent intent;
		// Drains the whole queue, so a service that starts another service is run in the same
		// call.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Each intent gets a newly created service, and onStartCommand receives flags 0 and
			// start id 1.
			Robolectric.buildService(service, intent).create().startCommand(0, 1);
		}
	}

	/** The intent of the next screen the app started, or null. */
	public static Intent started() {
		// Each call takes the oldest queued intent off the queue, so a second call gives the
		// intent started after it, or null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the screen of a started intent, as the system would. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// The intent must name its component; for an implicit intent getComponent() is null and
		// this line throws NullPointerException.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static void offline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** The texts a person sees on the screen and on a dialog shown over it, one a line. */
	public static String text(Activity screen) {
		StringBuilder shown = new StringBuilder();
		collect(screen.getWindow().getDecorView(), shown);
		// Only the newest dialog is read, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			collect(dialog.getWindow().getDecorView(), shown);
		return shown.toString();
	}

	private static void collect(View view, StringBuilder shown) {
		// isShown also checks ancestors, and returning here skips the whole subtree.
		if (!view.isShown())
			return;
		// A view adds its text or, failing that, its content description, so views that carry text
		// only in their description, such as ProductView's discount, still appear.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			shown.append(((TextView) view).getText()).append('\n');
		else if (view.getContentDescription() != null)
			shown.append(view.getContentDescription()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), shown);
	}
}
