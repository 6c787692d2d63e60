/*
 * The main screen: a ViewPager of tabs, a menu that opens Profile, and a timer that runs
 * ProductRefresh while the activity lives.
 */
package com.calritec.idsi.shoppingninja;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.calritec.idsi.adapters.TabsPagerAdapter;

import java.util.Timer;

public class MainActivity extends FragmentActivity {

	// stored products are refreshed from the server every half hour
	private static final long REFRESH_INTERVAL = 30 * 60 * 1000;
	Timer refreshTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));

		refreshTimer = new Timer();
		// Runs once at once and then every 1,800,000 ms, on the timer's own thread rather than the
		// UI thread.
		refreshTimer.schedule(new ProductRefresh(), 0, REFRESH_INTERVAL);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Profile");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu has a single item, so any selection opens Profile.
		startActivity(new Intent(this, Profile.class));
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stops further runs; without it the timer thread would keep refreshing after the activity
		// is gone.
		refreshTimer.cancel();
		super.onDestroy();
	}
}
