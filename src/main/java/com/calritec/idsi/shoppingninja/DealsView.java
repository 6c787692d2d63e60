/*
 * An activity that hosts MyProducts as its whole content.
 */
package com.calritec.idsi.shoppingninja;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Opened by the grouped notification: the stored products, as MyProducts lists them.
 */
public class DealsView extends FragmentActivity {

	// the product field that holds each list's image URL
	public static final String ALCOHOL_IMAGE = "product_image";
	public static final String ELECTRONIC_IMAGE = "product_image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the fragment manager restores the existing MyProducts, so adding another
		// here would stack two.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyProducts()).commit();
	}
}
