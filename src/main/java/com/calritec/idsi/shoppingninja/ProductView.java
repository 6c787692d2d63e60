/*
 * Shows one product that the launching intent passes in as a string map under "product_data", and
 * lets the user share it, mark it as a favourite or open its link in a browser. onCreate binds the
 * views, fills the name, prices, discount and optional description, then starts DownloadImage.
 * DownloadImage's onPostExecute starts DownloadLogo, so the product image and the retailer logo
 * load one after the other off the UI thread. The progress dialog is opened by the first task and
 * closed by the second, which is why they must run in that order.
 */
package com.calritec.idsi.shoppingninja;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calritec.idsi.common.ZoomAnimation;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class ProductView extends Activity implements View.OnClickListener {

	ImageView img_product, img_retailer, img_favouriteblack, img_favouritered, img_share;
	TextView txt_description, txt_pricestrike, txt_price, txt_productname;
	TriangleLabelView txt_discount;
	Button btn_buynow;
	private ProgressDialog simpleWaitDialog;
	private DataLayer mDataLayer;
	ZoomAnimation zoomAnimation;
	ProgressDialog mProgressDialog;
	LinearLayout lin_description;
	/**
	 * loadurl is filled from "uniqueIdentifierString" only when Buy Now is pressed, and
	 * productDetails only when Share is pressed.
	 */
	String loadurl, productDetails, price, strikeprice;
	int position;
	HashMap<String, String> product_item;
	JSONArray productData;
	Bitmap bitmap, logobitmap;
	String logoimageUrl, imageUrl;
	/**
	 * The zoom_in animation is loaded once in onCreate and replayed on the black heart each time
	 * the red heart is clicked.
	 */
	Animation anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_view);
		anim = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		img_product = (ImageView) findViewById(R.id.img_product);
		img_retailer = (ImageView) findViewById(R.id.img_retailer);
		img_favouriteblack = (ImageView) findViewById(R.id.img_favouriteblack);
		img_favouritered = (ImageView) findViewById(R.id.img_favouritered);
		btn_buynow = (Button) findViewById(R.id.btn_buynow);
		img_share = (ImageView) findViewById(R.id.img_share);
		
		mDataLayer = TagManager.getInstance(this).getDataLayer();
		lin_description = (LinearLayout) findViewById(R.id.lin_description);
		txt_description = (TextView) findViewById(R.id.txt_description);
		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_pricestrike = (TextView) findViewById(R.id.txt_pricestrike);
		txt_productname = (TextView) findViewById(R.id.txt_productname);
		txt_discount = (TriangleLabelView) findViewById(R.id.txt_discount);

		img_favouriteblack.setOnClickListener(this);
		img_favouritered.setOnClickListener(this);
		img_share.setOnClickListener(this);
		btn_buynow.setOnClickListener(this);
		// get the current product data to be display in product view
		// screen
		Intent intent = getIntent();

		try {
			// Any exception in this block, such as a missing extra or a missing map key, is caught
			// below; imageUrl and logoimageUrl can then stay null, and the download tasks catch
			// the resulting URL error and return a null bitmap.
			product_item = (HashMap<String, String>) intent.getSerializableExtra("product_data");
			position = intent.getExtras().getInt("position");
			imageUrl = product_item.get("image_url");
			logoimageUrl = product_item.get("logo_url");

			// Prices are cut at the first '.', so "49.99" shows as "$49" and "12" as "$12".
			String dealPrice = "$" + product_item.get("dealPrice").split("\\.")[0];
			String historyPrice = "$" + product_item.get("history_price").split("\\.")[0];
			// The discount value is shown as given with a percent sign, so "25" becomes "25%".
			String discount = (product_item.get("discount") + "%");

			txt_productname.setText(makeFirstLetterCaps(product_item.get("productName")));
			txt_price.setText(dealPrice);
			txt_pricestrike.setText(historyPrice);
			// OR-ing keeps the view's existing paint flags and adds strike-through, which marks
			// the history price as the old price.
			txt_pricestrike.setPaintFlags(txt_pricestrike.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			txt_discount.setSecondaryText(discount);

			String description = product_item.get("description");

			// The description row is made visible only for a real value, so null, an empty string
			// and the literal text "null" all leave lin_description as the layout defines it.
			if (description != null && description != "null" && !description.equals("") && !description.equals("null")) {
				txt_description.setText(description);
				lin_description.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			System.out.println(e);
		}

		new DownloadImage().execute(imageUrl);

	}

	// get Bitmap Image from URL
	public static Bitmap getBitmapFromURL(String src) {
		try {
			Bitmap bitmap = null;
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_share:

			// The shared text is the capitalised name, a " - PRODUCT LINK -" marker and the
			// product's link string.
			productDetails = makeFirstLetterCaps(product_item.get("productName")) + " - PRODUCT LINK -" + product_item.get("uniqueIdentifierString");

			try {
				// creating shared url options
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, productDetails);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ShoppingNinja Deals");
				shareIntent.putExtra(Intent.EXTRA_TITLE, "ShoppingNinja");
				// If the product image has not loaded, getDrawable gives null and the cast or the
				// getBitmap call throws; the catch below then drops the share without telling the
				// user.
				final BitmapDrawable bd = (BitmapDrawable) img_product.getDrawable();
				Bitmap screenshot = bd.getBitmap();

				// The bitmap is saved into the device's image store to get a content URI string,
				// because EXTRA_STREAM needs a URI rather than a bitmap.
				String imgPath = MediaStore.Images.Media.insertImage(getContentResolver(), screenshot, "", null);
				Uri uri = Uri.parse(imgPath);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

				shareIntent.setType("image/*");

				startActivity(Intent.createChooser(shareIntent, "ShoppingNinja"));

			} catch (Exception e1) {
			}

			break;

		// The black heart swaps to the red one right away, then zoomReverse runs on the now-hidden
		// black view for 500 ms.
		case R.id.img_favouriteblack:

			zoomAnimation = new ZoomAnimation(this);
			long duration = 500;
			img_favouritered.setVisibility(View.VISIBLE);
			img_favouriteblack.setVisibility(View.GONE);
			zoomAnimation.zoomReverse(img_favouriteblack, duration);
			break;

		// The red heart swaps back to the black one, playing the zoom_in animation and then the
		// scale pulse in setFavourite.
		case R.id.img_favouritered:
			img_favouriteblack.startAnimation(anim);

			img_favouritered.setVisibility(View.GONE);
			img_favouriteblack.setVisibility(View.VISIBLE);
			setFavourite(img_favouriteblack);
			break;

		case R.id.btn_buynow:
			try {
				loadurl = product_item.get("uniqueIdentifierString");
			} catch (Exception e) {
			}

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(loadurl));
			startActivity(browserIntent);
			break;

		}
	}

	// finish the current activity
	@Override
	public void onBackPressed() {
		finish();
	}

	private void setFavourite(ImageView img_favouriteblack) {

		// Each axis scales to half size over 1000 ms; with one REVERSE repeat it grows back to
		// full size, so the pulse takes 2 seconds.
		ObjectAnimator scaleImageXAnimator = ObjectAnimator.ofFloat(img_favouriteblack, "scaleX", 0.5f);
		scaleImageXAnimator.setRepeatMode(ValueAnimator.REVERSE);
		scaleImageXAnimator.setRepeatCount(1);
		scaleImageXAnimator.setDuration(1000);

		ObjectAnimator scaleImageYAnimator = ObjectAnimator.ofFloat(img_favouriteblack, "scaleY", 0.5f);
		scaleImageYAnimator.setRepeatMode(ValueAnimator.REVERSE);
		scaleImageYAnimator.setRepeatCount(1);
		scaleImageYAnimator.setDuration(1000);

		AnimatorSet scale = new AnimatorSet();
		// playTogether starts the X and Y animators at the same moment, so the icon shrinks
		// evenly.
		scale.playTogether(scaleImageXAnimator, scaleImageYAnimator);

		scale.start();
	}

	// make the first letter in every word uppercase
	private String makeFirstLetterCaps(String str) {
		StringBuffer stringbf = new StringBuffer();
		Matcher m = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(str);
		while (m.find()) {
			m.appendReplacement(stringbf, m.group(1).toUpperCase() + m.group(2).toLowerCase());
		}

		return m.appendTail(stringbf).toString();
	}

	/**
	 * Downloads the main product image; onPreExecute and onPostExecute run on the UI thread, and
	 * doInBackground runs on a worker thread.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(ProductView.this);
			mProgressDialog.setTitle("Loading please wait..");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... URL) {

			String imageURL = URL[0];

			Bitmap bitmap = null;
			try {
				// Download Image from URL
				InputStream input = new java.net.URL(imageURL).openStream();
				// Decode Bitmap
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed download or an undecodable stream both yield null here.
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// A null result clears the product image, and the logo download is still started, so
			// the dialog is still dismissed.
			img_product.setImageBitmap(result);
			// Set the Generated Bitmap to ImageView, then load the retailer logo
			new DownloadLogo().execute(logoimageUrl);

		}
	}

	/**
	 * Loads the retailer logo; it has no dialog of its own and closes the one opened by
	 * DownloadImage.
	 */
	private class DownloadLogo extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(String... URL) {

			String imageURL = URL[0];

			Bitmap bitmap = null;
			try {
				// Download Image from URL
				InputStream input = new java.net.URL(imageURL).openStream();
				// Decode Bitmap
				bitmap = BitmapFactory.decodeStream(input);
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// Set the Generated Bitmap to ImageView
			img_retailer.setImageBitmap(result);
			// Close progress dialog
			mProgressDialog.dismiss();

		}
	}
}
