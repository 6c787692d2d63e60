/*
 * Supplies the three main tabs to a ViewPager. getItem builds HotDeals, AllProducts or MyProducts
 * for indices 0 to 2, and getPageTitle takes labels from TITLES.
 */
package com.calritec.idsi.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calritec.idsi.shoppingninja.AllProducts;
import com.calritec.idsi.shoppingninja.HotDeals;
import com.calritec.idsi.shoppingninja.MyProducts;

public class TabsPagerAdapter extends FragmentPagerAdapter{
	String fromPage;
	
	
	/**
	 * Must stay in step with getCount and the cases in getItem, because getPageTitle indexes this
	 * array directly.
	 */
	private final String[] TITLES = { "Hot Deals", "All Products", "MyProducts" };
	 
	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
		}
	
	@Override
	public Fragment getItem(int index) {
		Fragment fragment = null;
		switch (index) {
		case 0:
			// Hot deals fragment activity
			
			fragment = new HotDeals();
			break;

		case 1:
			// AllProducts fragment activity
			fragment = new AllProducts();
				
			break;
		
		
		case 2:
			// Myproducts fragment activity
			fragment = new MyProducts();
			break;
		}
        
		return fragment;
	}

	@Override
	public int getCount() {
		// Fixed at three to match TITLES and the cases in getItem.
		return 3;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
	return TITLES[position];
	}
	
}
