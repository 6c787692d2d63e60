/*
 * Lists product suggestions held as string maps, showing each name and a Picasso-loaded photo.
 * Tapping a row hides the soft keyboard and starts ProductMainView. The intent carries the row
 * position, the source tag "Suggest" and the row's "id" entry.
 */
package com.calritec.idsi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritec.idsi.shoppingninja.AllProducts;
import com.calritec.idsi.shoppingninja.ProductMainView;
import com.calritec.idsi.shoppingninja.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionAdapter extends BaseAdapter{
	private Activity activity;
	private LayoutInflater sinflater=null;
	private ArrayList<HashMap<String, String>> data;
	AllProducts allproductf;
	
	
	
	public SuggestionAdapter(Activity a, ArrayList<HashMap<String, String>> searchProduct,AllProducts allProductf) {
		activity = a;
		data = searchProduct;
		allproductf = allProductf;
		sinflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
	}
	
	public int getCount() 
	{
		return data.size();
	}
	
	public Object getItem(int position) 
	{
		// Returns the position itself, not the row's map.
		return position; 
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View localView = convertView;
		
		if (convertView == null) 
		{
			// Inflated without a parent, so the layout's root parameters are ignored.
			localView = sinflater.inflate(R.layout.suggested_items, null);					
		}
		
		
		LinearLayout container = (LinearLayout)localView.findViewById(R.id.container);
		TextView txt_productName = (TextView)localView.findViewById(R.id.txt_productName);
		TextView txtLowHighPrice = (TextView)localView.findViewById(R.id.txt_lowhighprice);
		TextView txtOffers = (TextView)localView.findViewById(R.id.txt_offers);
		ImageView img_product = (ImageView)localView.findViewById(R.id.img_product);
		HashMap<String, String> map = data.get(position);
		
		String imageurl = map.get("photo");
		// Encodes spaces by hand, so "a b.png" loads as "a%20b.png".
		if(imageurl != null) imageurl = imageurl.replace(" ", "%20");
		// Null, empty or the literal "null" all show the noimage placeholder instead.
		if(imageurl == null || imageurl.equals(null) || imageurl.equals("")|| imageurl.equals("null"))
		{
			Picasso.with(activity).load(R.drawable.noimage).into(img_product);
		}
		else
		{
			Picasso.with(activity).load(imageurl).into(img_product);
		}
		
		txt_productName.setText(map.get("name"));
		
		// The listener is set again on every bind, so a recycled row opens its current position.
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard first, so it is not left open over the next screen.
				hideSoftKeyboard();
				Intent in = new Intent(activity,ProductMainView.class);
				
				in.putExtra("position", position);
				
				
				
				in.putExtra("fromView", "Suggest");
				// The id is read at click time from the list as it then stands.
				in.putExtra("id", data.get(position).get("id"));
				
				activity.startActivity(in);
				
				
			}
		});
		
		
		return localView;
	}
	
	/**
	 * Uses the focused view's window token; when nothing has focus, the call does nothing.
	 */
	public void hideSoftKeyboard() {
	    if(activity.getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	    }
	}
}
