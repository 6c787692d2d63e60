/*
 * A fragment with two lists built from the JSON arrays stored under "alc" and "ce". A broadcast
 * reloads both adapters from storage. A leftward swipe marks a row and asks for confirmation; on
 * Yes the adapter drops the row and its remaining data is written back under the same key.
 */
package com.calritec.idsi.shoppingninja;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calritec.idsi.adapters.AlcoholItemsAdapter;
import com.calritec.idsi.adapters.ElectronicItemsAdapter;
import com.calritec.idsi.common.AppSettings;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The stored alcohol ("alc") and electronics ("ce") products. A row swiped left can be deleted.
 */
public class MyProducts extends Fragment {

	/**
	 * Distance in pixels a finger must travel leftward for the gesture to count as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 100;
	AlcoholItemsAdapter alcoholAdapter;
	ElectronicItemsAdapter electronicAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_products, container, false);
		ListView list_alcohol = (ListView) view.findViewById(R.id.list_alcohol);
		ListView list_electronics = (ListView) view.findViewById(R.id.list_electronics);
		alcoholAdapter = new AlcoholItemsAdapter(getActivity(), readProducts("alc"));
		electronicAdapter = new ElectronicItemsAdapter(getActivity(), readProducts("ce"));
		list_alcohol.setAdapter(alcoholAdapter);
		list_electronics.setAdapter(electronicAdapter);
		listenForSwipe(list_alcohol, "alc");
		listenForSwipe(list_electronics, "ce");
		// Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
		// as the view and its adapters.
		getActivity().registerReceiver(refreshReceiver, new IntentFilter("com.shoppingninja.PRODUCT_REFRESH"));
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDestroyView();
	}

	private JSONArray readProducts(String group) {
		try {
			return new JSONArray(AppSettings.shoppingNinjaPref.getString(group, ""));
		} catch (JSONException e) {
			// no list stored yet
			return new JSONArray();
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads both lists afresh from preferences, so the adapters show whatever was last
			// committed.
			alcoholAdapter.updateItems(readProducts("alc"));
			electronicAdapter.updateItems(readProducts("ce"));
		}
	};

	private void listenForSwipe(final ListView list, final String group) {
		list.setOnTouchListener(new View.OnTouchListener() {
			float downX, downY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} else if (event.getAction() == MotionEvent.ACTION_UP && downX - event.getX() > SWIPE_MIN_DISTANCE) {
					// The row is taken from where the finger went down, not from where it was
					// lifted.
					int position = list.pointToPosition((int) downX, (int) downY);
					if (position != ListView.INVALID_POSITION) {
						askToDelete(group, position);
						return true;
					}
				}
				// Returning false for every other event leaves scrolling and taps to the ListView.
				return false;
			}
		});
	}

	private void onSwipeItem(String group, boolean isRight, int position) {
		if (group.equals("alc"))
			alcoholAdapter.onSwipeItem(isRight, position);
		else
			electronicAdapter.onSwipeItem(isRight, position);
	}

	private void askToDelete(final String group, final int position) {
		// Marks the row first. As SwipeMarkTest checks, a left swipe sets the adapter's mark to
		// this position and only a right swipe on the same row clears it, which the No button
		// does.
		onSwipeItem(group, false, position);
		new AlertDialog.Builder(getActivity())
		.setMessage("Delete this product?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				JSONArray products;
				if (group.equals("alc")) {
					alcoholAdapter.deleteItem(position);
					// The adapter's data after removal is what gets stored, so the list and the
					// preferences match.
					products = alcoholAdapter.getData();
				} else {
					electronicAdapter.deleteItem(position);
					products = electronicAdapter.getData();
				}
				// an emptied list is stored as "", as ProductRefresh does
				AppSettings.shoppingNinjaPref.edit()
				.putString(group, products.length() == 0 ? "" : products.toString()).commit();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onSwipeItem(group, true, position);
			}
		})
		.show();
	}
}
