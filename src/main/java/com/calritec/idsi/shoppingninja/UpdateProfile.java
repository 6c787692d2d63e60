/*
 * An activity that loads the JSON object stored under "UserInfo" and shows its name and email in
 * two fields. On save it writes the edited object back and then reopens Profile.
 */
package com.calritec.idsi.shoppingninja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calritec.idsi.common.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the name and email kept in "UserInfo"; its other fields stay.
 */
public class UpdateProfile extends Activity {

	EditText edt_name, edt_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_profile);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_email = (EditText) findViewById(R.id.edt_email);
		// Kept final and reused by the click handler, which is how keys other than name and email
		// survive the save.
		final JSONObject profile = readProfile();
		// optString gives an empty string for a missing key, so a fresh profile shows blank
		// fields.
		edt_name.setText(profile.optString("name"));
		edt_email.setText(profile.optString("email"));
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					profile.put("name", edt_name.getText().toString());
					profile.put("email", edt_email.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AppSettings.shoppingNinjaPref.edit().putString("UserInfo", profile.toString()).commit();
				// Profile reads UserInfo when it is created, so it is opened afresh
				startActivity(new Intent(UpdateProfile.this, Profile.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		});
	}

	private JSONObject readProfile() {
		try {
			return new JSONObject(AppSettings.shoppingNinjaPref.getString("UserInfo", ""));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
