/*
 * A list activity that posts the incoming "id" to the product endpoint on a background task and
 * fills its list from the answer's "data" array with SearchProductAdapter.
 */
package com.calritec.idsi.shoppingninja;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calritec.idsi.adapters.SearchProductAdapter;
import com.calritec.idsi.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the offers for the product whose "id" the suggestion list passes on.
 */
public class ProductMainView extends ListActivity {

	String id, fromView;
	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		id = extras.getString("id");
		fromView = extras.getString("fromView");
		position = extras.getInt("position");
		new HttpAsyncTask_Product().execute("https://api.dealsapp.example/api/device/v1/product");
	}

	private class HttpAsyncTask_Product extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			JSONObject req = new JSONObject();
			try {
				// The id is read on the background thread from the field set in onCreate, which
				// runs before the task starts.
				req.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return SplashScreen.POST(urls[0], req);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground, so setting the adapter here is allowed.
			setListAdapter(new SearchProductAdapter(ProductMainView.this, Utils.getDataList(result)));
		}
	}
}
