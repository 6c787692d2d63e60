/*
 * Lists search results held as string maps, showing name, a formatted low–high price, retailer
 * count and an image loaded with Picasso. getView looks up the row views on each bind and sets a
 * click listener that opens the product's page in an external viewer. The page is chosen from the
 * row's productSlug entry.
 */
package com.calritec.idsi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritec.idsi.shoppingninja.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchProductAdapter extends BaseAdapter {
	

	private Activity activity;
	private LayoutInflater inflater=null;

	private ArrayList<HashMap<String, String>> data;
	

	public SearchProductAdapter(Activity a, ArrayList<HashMap<String, String>> searchProduct) {
		activity = a;
		data = searchProduct;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() 
	{
		return data.size();
	}

	/**
	 * Returns the position itself rather than the row's map.
	 */
	public Object getItem(int position)
	{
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
			// Inflated with no parent, so the XML root's layout parameters are not applied.
			localView = inflater.inflate(R.layout.search_product_item, null);
		}
		LinearLayout container = (LinearLayout)localView.findViewById(R.id.container);
		TextView txt_name = (TextView) localView.findViewById(R.id.txt_name); 
		TextView txt_lowhighprice = (TextView) localView.findViewById(R.id.txt_lowhighprice);
		TextView txt_offers = (TextView) localView.findViewById(R.id.txt_offers);
		ImageView img_searchproduct= (ImageView) localView.findViewById(R.id.img_searchproduct);
		HashMap<String, String> map = data.get(position);

		String imageurl = map.get("image");
		
		// Double.valueOf throws on a missing or non-numeric value; "12.5" becomes "12.50", and the
		// default locale decides the decimal mark.
		String indLowPrice = String.format("%.2f",Double.valueOf(map.get("lowprice")));
		String indHighPrice = String.format("%.2f",Double.valueOf(map.get("highprice")));
		// For low 12.5 and high 20, this builds "$12.50 - $20.00".
		String price = "$"+indLowPrice+" - "+"$"+indHighPrice;

		

		// A missing "offers" entry shows as "null retailers".
		String offers = map.get("offers")+" "+"retailers";

		String description = map.get("description");
		if(description != null && !description.equals("null") && !description.equals(""))
		{
			description = map.get("description");
		}


		// Encodes spaces by hand, so "a b.jpg" becomes "a%20b.jpg".
		if(imageurl != null) imageurl = imageurl.replace(" ", "%20");

		// Null, empty or the literal text "null" all fall back to the bundled noimage drawable.
		if(imageurl == null || imageurl.equals(null) || imageurl .equals("")|| imageurl .equals("null"))
		{
			Picasso.with(activity).load(R.drawable.noimage).into(img_searchproduct);
		}
		else
		{
			Picasso.with(activity).load(imageurl).into(img_searchproduct);

		}


		txt_name.setText(map.get("name"));
		txt_lowhighprice.setText(price);
		txt_offers.setText(offers);

		// The listener is replaced on every bind, so a recycled row opens its current item and not
		// the one it showed before.
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Read at click time, so the click uses whatever the list holds at that index
				// then; a missing slug yields a URL ending in "null".
				String productslug = data.get(position).get("productSlug");
				

				String url = "https://www.deals-portal.example/poc/"+productslug;

		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setData(Uri.parse(url));
		        activity.startActivity(i);

		        }
		});
		
		
		return localView;
		
	}

}
