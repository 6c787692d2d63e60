/*
 * An activity whose Update button fires an ACTION_VIEW intent for the store listing, built from
 * this app's own package name.
 */
package com.calritec.idsi.shoppingninja;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Shown when the store has a newer version; Update opens the app's store page.
 */
public class UpdateScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_screen);
		findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen stays open after the tap; the store opens on top of it.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
			}
		});
	}
}
