/*
 * Shows electronics rows from a JSONArray in the same way as the alcohol adapter, using the
 * electronic_items layout and the DealsView.ELECTRONIC_IMAGE key. The array is shared with callers
 * and is changed by updateItems, deleteItem and removeItem. DELETE_POS marks one swiped row and is
 * cleared when a row is deleted. getView recycles rows through CEViewHolder and stages each row's
 * object in the resultp field.
 */
package com.calritec.idsi.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritec.idsi.common.ImageLoader;
import com.calritec.idsi.shoppingninja.DealsView;
import com.calritec.idsi.shoppingninja.R;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicItemsAdapter extends BaseAdapter {

	Context context;
	private JSONArray data;
	ImageLoader imageLoader;
	private final int INVALID = -1;
	/**
	 * Holds the index of the row swiped left, or INVALID (-1) when no row is marked.
	 */
	protected int DELETE_POS = INVALID;
	LayoutInflater inflater;

	public ElectronicItemsAdapter(Context context, JSONArray arrElectronics) {
		this.context = context;
		data = arrElectronics;
		imageLoader = new ImageLoader(context);
	}

	public int getCount() {

		return data.length();
	}

	public JSONArray getData() {
		return data;
	}

	/**
	 * A left swipe marks the row. A right swipe clears the mark only on the marked row, so a right
	 * swipe elsewhere leaves it. The list is redrawn either way.
	 */
	public void onSwipeItem(boolean isRight, int position) {

		if (isRight == false) {
			DELETE_POS = position;
		} else if (isRight == true) {
			if (DELETE_POS == position) {
				DELETE_POS = INVALID;
			}
		}
		this.notifyDataSetChanged();
	}

	public void updateItems(JSONArray newData) {
		data = newData;
		this.notifyDataSetChanged();
	}

	/**
	 * Suppresses lint's new-API check for JSONArray.remove. The mark is reset because later
	 * indices shift down after the removal.
	 */
	@SuppressLint("NewApi")
	public void deleteItem(int position) {

		data.remove(position);
		DELETE_POS = INVALID;
		this.notifyDataSetChanged();
	}

	public JSONObject getItem(int position) {
		JSONObject obj = null;
		try {
			obj = data.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * This keeps DELETE_POS and does not redraw the list, unlike deleteItem.
	 */
	@SuppressLint("NewApi")
	public void removeItem(int position) {

		if (data != null && data.length() > 0) {
			data.remove(position);
		}
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Shared between binds; a failed lookup leaves the previous row's object here, and that object
	 * fills the current row.
	 */
	JSONObject resultp = new JSONObject();

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CEViewHolder holder;
		if (convertView == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new CEViewHolder();

			convertView = inflater.inflate(R.layout.electronic_items, parent,
					false);
			holder.txtProductName = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.txtProductBrand = (TextView) convertView
					.findViewById(R.id.product_retailer);
			holder.txtPriceDisplay = (TextView) convertView
					.findViewById(R.id.price_display);
			holder.txtNoofRetailers = (TextView) convertView
					.findViewById(R.id.no_of_retailers);
			holder.product_image = (ImageView) convertView
					.findViewById(R.id.product_image);
			holder.position = position;
			convertView.setTag(holder);

		} else {
			holder = (CEViewHolder) convertView.getTag();
			// Refreshed on every bind, because a recycled row may now show a different index.
			holder.position = position;
		}

		try {
			resultp = data.getJSONObject(position);
		} catch (JSONException e1) {

			e1.printStackTrace();
		}
		try {

			holder.txtProductName.setText(resultp.getString("product_name"));
			holder.txtProductBrand.setText("viewed at "+resultp.getString("product_retailer"));
			
			holder.txtPriceDisplay.setText(resultp.getString("price_display"));
			// A string compare: "1" shows "1 Retailer", and any other value, such as "4", shows "4
			// Retailers".
			if(resultp.getString("no_of_retailers").equals("1")) {
            	holder.txtNoofRetailers.setText(resultp.getString("no_of_retailers")+" Retailer");

            } else {
            	holder.txtNoofRetailers.setText(resultp.getString("no_of_retailers")+" Retailers");
            }
			
			URL url = null;
			String address = resultp.getString(DealsView.ELECTRONIC_IMAGE);
			
			// Rebuild the URL through URI so that illegal characters get encoded
			try {
				url = new URL(address);
				// The multi-argument URI constructor percent-encodes illegal characters, for
				// example a space in the path becomes %20.
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url
						.getHost(), url.getPort(), url.getPath(), url
						.getQuery(), url.getRef());
				url = uri.toURL();

			} catch (MalformedURLException e) {

				// url stays null here, so the image load below is skipped.
				e.printStackTrace();
			} catch (URISyntaxException e) {
				// url keeps the unencoded address parsed above, and that address is still loaded.
				e.printStackTrace();
			}

			if (url != null) {
				imageLoader.DisplayImage(url.toString(), holder.product_image);
			}

		} catch (JSONException e) {   
			e.printStackTrace();
		}



		return convertView;
	}

	public class CEViewHolder {
		public int position;
		public boolean isSelected;

		ImageView product_image;
		TextView txtProductName;
		TextView txtProductBrand;
		TextView txtPriceDisplay;
		TextView txtNoofRetailers;
	}

}
