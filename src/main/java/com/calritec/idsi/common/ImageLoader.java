/*
 * Loads an image URL into an ImageView through Picasso, showing the noimage drawable until the
 * load finishes.
 */
package com.calritec.idsi.common;

import android.content.Context;
import android.widget.ImageView;

import com.calritec.idsi.shoppingninja.R;
import com.squareup.picasso.Picasso;

public class ImageLoader {

	Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String url, ImageView imageView) {
		Picasso.with(context).load(url).placeholder(R.drawable.noimage).into(imageView);
	}
}
