/*
 * Activity that shows the browser, URL and time passed as intent extras by the tracking and error
 * notifications, each under a fixed label; Back simply finishes it.
 */
package com.calritec.idsi.shoppingninja;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class NotificationView extends Activity {		
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_notification);		
		// Any failure, such as a launch without extras, is swallowed, and the layout's own text
		// stays in place.
		try{
			Bundle bundle =getIntent().getExtras();
			String slastVisitedURL=bundle.getString("url");
			String browser=bundle.getString("browser");
			String time=bundle.getString("time");
			TextView txtBrowser=(TextView)findViewById(R.id.Browser);
			TextView txtURL=(TextView)findViewById(R.id.URL);
			TextView txtTime=(TextView)findViewById(R.id.Time);
			txtBrowser.setText("Browser : "+browser);
			txtURL.setText("Last Visited URL : "+slastVisitedURL);			
			txtTime.setText("Last History read time : "+time);			
		}
		catch(Exception ex)
		{

		}
	}
	@Override
	public void onBackPressed() {				
		finish();
	}
}
