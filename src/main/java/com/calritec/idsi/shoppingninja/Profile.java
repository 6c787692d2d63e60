/*
 * Shows the signed-in user's name and email, read from the "UserInfo" JSON string stored in
 * AppSettings.shoppingNinjaPref. An underlined "Edit Profile" link opens UpdateProfile, and the
 * back image closes this screen, each with a slide transition.
 */
package com.calritec.idsi.shoppingninja;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritec.idsi.common.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

	public class Profile extends Activity {
		
		TextView txt_username,txt_firstname,txt_email,txt_editprofile;
		ImageView img_back;
		JSONObject profile;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.profile);
			txt_username = (TextView)findViewById(R.id.txt_username);
			txt_editprofile = (TextView)findViewById(R.id.txt_editprofile);
			txt_firstname = (TextView)findViewById(R.id.txt_firstname);
			txt_email = (TextView)findViewById(R.id.txt_email);
			img_back = (ImageView)findViewById(R.id.img_back);
			
			String mystring="Edit Profile";
			SpannableString content = new SpannableString(mystring);
			// The underline span covers the whole string, from 0 to its length, so the text reads
			// as a link.
			content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
			txt_editprofile.setText(content);
			txt_editprofile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent_updateprofile = new Intent(Profile.this,UpdateProfile.class);
					startActivity(intent_updateprofile);
					overridePendingTransition(R.anim.right_in, R.anim.left_out); 
				}
			});
					
			img_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Profile.this.finish();
					// left_in/right_out are the reverse of the right_in/left_out pair used when
					// opening UpdateProfile, so leaving slides the other way.
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			});			// the shopping ninja profile info
			if(AppSettings.shoppingNinjaPref != null){
				try {
					// When "UserInfo" is missing, the empty default fails to parse and the
					// JSONException is caught, so the fields keep their layout text; a missing
					// "name" or "email" key stops filling at that key.
					profile= new JSONObject(AppSettings.shoppingNinjaPref.getString("UserInfo",""));
					// The username and first-name fields both show the same "name" value.
					txt_username.setText(profile.getString("name"));
					txt_firstname.setText(profile.getString("name"));
					txt_email.setText(profile.getString("email"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
}
