/*
 * A list fragment that posts an empty JSON body to the hot-deals endpoint once its activity is
 * created. It shows each deal's productName and dealPrice as the two text lines of a row.
 */
package com.calritec.idsi.shoppingninja;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calritec.idsi.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lists the server's hot deals. A tap opens ProductView with that deal.
 */
public class HotDeals extends ListFragment {

	ArrayList<HashMap<String, String>> deals = new ArrayList<HashMap<String, String>>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new HttpAsyncTask_HotDeals().execute("https://api.dealsapp.example/api/device/v1/hot-deals");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), ProductView.class);
		// deals is the same list the adapter shows, so the tapped position indexes the right map;
		// HashMap is Serializable, so it can travel as an extra.
		intent.putExtra("product_data", deals.get(position));
		intent.putExtra("position", position);
		startActivity(intent);
	}

	private class HttpAsyncTask_HotDeals extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			return SplashScreen.POST(urls[0], new JSONObject());
		}

		@Override
		protected void onPostExecute(String result) {
			// Skips a response that arrives after the fragment is detached.
			if (getActivity() == null)
				return;
			// Replacing the list keeps clicks and rows in step with the new adapter.
			deals = Utils.getDataList(result);
			setListAdapter(new SimpleAdapter(getActivity(), deals, android.R.layout.simple_list_item_2,
					new String[] { "productName", "dealPrice" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
