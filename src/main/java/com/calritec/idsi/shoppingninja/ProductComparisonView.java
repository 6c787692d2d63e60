/*
 * An activity that parses the "data" extra as one product and shows it in a ListView built in code
 * through AlcoholItemsAdapter, whatever the product's group.
 */
package com.calritec.idsi.shoppingninja;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.calritec.idsi.adapters.AlcoholItemsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by the single-product notification: the product of the "data" extra, shown as a stored
 * product row.
 */
public class ProductComparisonView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);
		try {
			// The adapter takes a JSONArray, so the single product is wrapped in a one-element
			// array; on a parse error the list stays empty.
			JSONArray product = new JSONArray().put(new JSONObject(getIntent().getStringExtra("data")));
			list.setAdapter(new AlcoholItemsAdapter(this, product));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
