/*
 * Builds and posts the app's status-bar notifications. Product alerts arrive as JSON through
 * sendNotification. When nothing is stored yet, the product image is downloaded on a background
 * task and a single-product notification is posted. Otherwise the alert is appended to the JSON
 * list kept in the "alerts" preference and posted as one grouped notification. Both product paths
 * use id 1, so each replaces the one before, while the other public methods post
 * NotificationCompat notices under a caller-supplied id. State passes through static fields,
 * chiefly dataObject, which carries the alert from sendNotification to the image task's
 * completion.
 */
package com.calritec.idsi.shoppingninja;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.calritec.idsi.common.AppSettings;
import com.calritec.idsi.common.ApplicationContextProvider;
import com.calritec.idsi.common.Utils;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {
	/**
	 * Assigned here by groupNotification; the other methods in this class fetch their own local
	 * manager instead.
	 */
	static NotificationManager notificationManager = null;
	/**
	 * Holds the bitmap decoded by LoadImage; it is written on the background thread and again when
	 * the task completes.
	 */
	static Bitmap bitmap_image;
	/**
	 * Running count shown as the badge number on test notifications; each sendTestNotification
	 * call adds one.
	 */
	static int numMessages = 0;
	/**
	 * The alert passed to the latest sendNotification call. LoadImage's completion reads it when
	 * it runs, so it posts whichever alert was stored last.
	 */
	static JSONObject dataObject;
	static String product_image;
	/**
	 * When no alerts are stored and the device is online, the image is fetched first and the
	 * single-product notification follows. Otherwise the stored JSON array is parsed and the alert
	 * is grouped with it; a stored value that is not a JSON array is only logged.
	 */
	public static void sendNotification(JSONObject data){
		String alerts="";        
		// Set before the task starts because LoadImage.onPostExecute takes its data from this
		// field, not from a parameter.
		dataObject=data;
		if(AppSettings.shoppingNinjaPref != null) {
			alerts = AppSettings.shoppingNinjaPref.getString("alerts", "");
		}        	        
		if (alerts=="") {
			try {					
				// A missing product_image leaves the field at its previous value, null on first
				// use, and the task still starts with it.
				product_image = data.getString("product_image");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(Utils.isConnectingToInternet(ApplicationContextProvider.getContext())){
				// LoadImage is an inner class, so an enclosing instance is needed to create it.
				NotificationHandler notificationHandler = new NotificationHandler();
				notificationHandler.new LoadImage().execute(product_image);	      				    	        						
			}
			else{
				// Offline, nothing is posted or saved, so the next alert takes this same path
				// again.
				Utils.showSettingsAlert(ApplicationContextProvider.getContext());
			}				
		}
		else {
			try {
				JSONArray arrAlerts = new JSONArray(alerts);
				groupNotification(arrAlerts,data);				
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("BrowserService "+e.getMessage());
			}	        		 
		}                		  	        		       
	}
	/**
	 * Posts the one-product notification with a custom layout and resets the stored alerts to an
	 * array holding just this alert, so the next alert goes through groupNotification.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	private static void singleProductNotification(JSONObject data){
		String product_name="";
		String product_retailer="";
		String no_of_retailers="";
		String price_display="";
		// The four reads share one try, so a missing key skips the reads after it: without
		// product_retailer, both no_of_retailers and price_display stay empty too.
		try {									
			product_name = data.getString("product_name");                			
			product_retailer = data.getString("product_retailer");                			
			no_of_retailers = data.getString("no_of_retailers");                			
			price_display = data.getString("price_display");                													  				               		 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int icon = R.drawable.ninja_launcher; 
		int icon2 = R.drawable.ninja_launcher2;
		int noicon =R.drawable.noicon;
		long when = System.currentTimeMillis();
		Calendar c = Calendar.getInstance(); 		 		
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String formattedTime = df.format(c.getTime());		  
		RemoteViews contentView = new RemoteViews("com.calritec.idsi.shoppingninja",R.layout.custom_notification);
		contentView.setTextViewText(R.id.product_name,product_name);
		contentView.setTextViewText(R.id.product_retailer,"viewed at "+product_retailer);
		contentView.setTextViewText(R.id.price_display,price_display);
		// The singular label is used only for exactly "1"; "0", "2" or an empty value get
		// "Retailers".
		if (no_of_retailers.equals("1")) {
			contentView.setTextViewText(R.id.no_of_retailers,no_of_retailers+" Retailer  ");	
		}
		else {
			contentView.setTextViewText(R.id.no_of_retailers,no_of_retailers+" Retailers ");	
		}			              
		contentView.setTextViewText(R.id.txt_time,formattedTime);
		// From Android 5.0 on, the name and retailer-count text are forced black and
		// ninja_launcher is shown; older versions keep the layout colours and use ninja_launcher2.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){ //>= API 21
			contentView.setTextColor(R.id.product_name, Color.BLACK);			              
			contentView.setTextColor(R.id.no_of_retailers, Color.BLACK);
			contentView.setImageViewResource(R.id.product_image,icon);			              
		}
		else {
			contentView.setImageViewResource(R.id.product_image,icon2);
		}					
		NotificationManager notificationManager = (NotificationManager)ApplicationContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);		    
		// The status-bar icon is noicon, the ticker text is the product name, and the timestamp is
		// the current time.
		Notification notification = new Notification(noicon,product_name, when);  
		String title = ApplicationContextProvider.getContext().getString(R.string.app_name);
		Intent notificationIntent = new Intent(ApplicationContextProvider.getContext(), ProductComparisonView.class);  
		notificationIntent.putExtra("URL","");
		// The whole alert travels as a JSON string in the data extra, with IsSingleProductIntent
		// marking this path for the opened view.
		notificationIntent.putExtra("data",data.toString());
		notificationIntent.putExtra("IsSingleProductIntent",true);
		// FLAG_ACTIVITY_NO_HISTORY keeps the opened comparison view out of the back stack once the
		// user leaves it.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationContextProvider.getContext());
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(ProductComparisonView.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(notificationIntent);				 
		// FLAG_CANCEL_CURRENT replaces an existing matching PendingIntent rather than reusing it,
		// so the extras delivered on tap are this alert's.
		PendingIntent intent=PendingIntent.getActivity(ApplicationContextProvider.getContext(), 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		// The intent is also kept in ApplicationContextProvider so other code can reach the latest
		// single-product intent.
		ApplicationContextProvider.singleProductNotificationIntent=notificationIntent;
		notification.setLatestEventInfo(ApplicationContextProvider.getContext(), title, product_name, intent);                   
		// Set the notification to auto-cancel. This means that the notification will disappear after the user taps it, rather than remaining until it's explicitly dismissed.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;  
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;    		  
		notification.contentView = contentView;	  			               		  
		// Overwrites any stored alerts with a one-element array; because it is committed before
		// notify, the next sendNotification already sees a stored list.
		JSONArray arrAlerts=new JSONArray();                				
		arrAlerts.put(data);
		SharedPreferences.Editor prefsEditor = AppSettings.shoppingNinjaPref.edit();
		prefsEditor.putString("alerts",arrAlerts.toString());        		
		prefsEditor.commit();                			
		// Id 1 is shared with groupNotification, so a grouped notification replaces this one.
		notificationManager.notify(1,notification);  
	}

	/**
	 * Appends the new alert to the stored ones, saves the list, and posts a summary that counts
	 * them all and names the last one or two retailers.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	private static void groupNotification(JSONArray arrAlerts, JSONObject data){
		JSONArray arrNewAlerts=new JSONArray();						
		// Copies into a fresh array; an element that is not a JSON object is logged and dropped,
		// so the saved list holds objects only.
		for(int i =0;i < arrAlerts.length();i++)
		{
			try {				    	       
				arrNewAlerts.put(arrAlerts.getJSONObject(i));					       				      
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("BrowserService "+e.getMessage());
			}			           
		}
		// The new alert always goes last, so index length-1 is the newest and length-2 is the one
		// before it.
		arrNewAlerts.put(data);
		SharedPreferences.Editor prefsEditor = AppSettings.shoppingNinjaPref.edit();
		prefsEditor.putString("alerts",arrNewAlerts.toString());        		
		prefsEditor.commit();			              		 
		// Example: two stored alerts plus this one give "3 products found".
		String sProFound=arrNewAlerts.length()+" products found";
		String retailerDetails = "viewed at %s";
		// Example: newest retailer "Shop A" and previous "Shop B" give "viewed at Shop A,Shop B
		// and others"; if the previous one is blank or equals "Shop A", only "viewed at Shop A".
		// Only the previous name is trimmed before comparing, and if either read fails the text
		// keeps the raw %s pattern.
		if(arrNewAlerts.length() > 1) {
			try {
				String retailerName = arrNewAlerts.getJSONObject(arrNewAlerts.length()-1).getString("product_retailer");
				String secRetailerName = arrNewAlerts.getJSONObject(arrNewAlerts.length()-2).getString("product_retailer").trim();
				if(!secRetailerName.equals("")) {
					if(!retailerName.equals(secRetailerName)) {
						retailerName = retailerName + "," + secRetailerName + " and others";
					}
				}
				retailerDetails = String.format(retailerDetails,retailerName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else {
			// Reached when no stored entries were copied, so the list holds only the new alert.
			try {
				retailerDetails = String.format(retailerDetails,arrNewAlerts.getJSONObject(arrNewAlerts.length()-1).getString("product_retailer"));
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("BrowserService "+e.getMessage());
			}

		}				              
		int icon = R.drawable.ninja_launcher;
		int icon2 = R.drawable.ninja_launcher2;
		int noicon =R.drawable.noicon;
		long when = System.currentTimeMillis();
		Calendar c = Calendar.getInstance(); 		 		
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String formattedTime = df.format(c.getTime());		  
		RemoteViews contentView = new RemoteViews("com.calritec.idsi.shoppingninja",R.layout.group_notification);			
		contentView.setTextViewText(R.id.product_retailers,retailerDetails);
		contentView.setTextViewText(R.id.productfound,sProFound);	              
		contentView.setTextViewText(R.id.txt_time,formattedTime);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){ //>= API 21
			contentView.setTextColor(R.id.productfound, Color.BLACK);			              
			contentView.setImageViewResource(R.id.product_image,icon);			              
		}
		else {
			contentView.setImageViewResource(R.id.product_image,icon2);
		}					
		// Stored in the static field rather than in a local, unlike the other methods.
		notificationManager = (NotificationManager)ApplicationContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);		    
		Notification notification = new Notification(noicon,sProFound, when);  
		String title = ApplicationContextProvider.getContext().getString(R.string.app_name);
		// Tapping opens DealsView with only the newest alert in the data extra; the full list
		// lives in the alerts preference.
		Intent notificationIntent = new Intent(ApplicationContextProvider.getContext(), DealsView.class);  
		notificationIntent.putExtra("URL","");
		notificationIntent.putExtra("data",data.toString());
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationContextProvider.getContext());
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(DealsView.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(notificationIntent);				
		PendingIntent intent = PendingIntent.getActivity(ApplicationContextProvider.getContext(), 0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);      
		notification.setLatestEventInfo(ApplicationContextProvider.getContext(), title, sProFound, intent);
		// Set the notification to auto-cancel. This means that the notification will disappear after the user taps it, rather than remaining until it's explicitly dismissed.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;  
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_VIBRATE;    		  
		notification.contentView = contentView;		  			               		  			               		   			               		  
		// Same id 1 as the single-product notification, so this replaces it, and each later
		// grouped notification replaces the last.
		notificationManager.notify(1,notification);  
	}
	/**
	 * Posts an expandable tracking notice for a visited URL under nId. It is titled with the
	 * browser name, and its text is the URL's last path segment.
	 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public static void sendTestNotification(String sBrowserName,String _url, int nId) {
		Calendar c = Calendar.getInstance(); 		 		
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		String formattedTime = df.format(c.getTime());
		if(AppSettings.isBeingDebugged) {
			Log.i("Start", "notification");
		}
		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(ApplicationContextProvider.getContext());
		String product=_url;
		try {
			// Example: "shop/items/shoe/" ends with a slash, so substring yields an empty string;
			// split drops trailing empty strings and gives "shoe". A URL made only of slashes
			// makes split return an empty array, and the resulting index error falls to the catch,
			// which shows the whole URL.
			if(_url.contains("/") )
			{
				product =_url.substring(_url.lastIndexOf('/')+1);
				if(product.equals(""))
				{
					String[] sItems = _url.split("/");
					product= sItems[sItems.length -1];
				}
			}
		}
		catch(Exception ex)
		{
			product=_url;
		}
		mBuilder.setContentTitle(sBrowserName);			
		mBuilder.setContentText(product);
		mBuilder.setTicker("Ninja Tracker");
		mBuilder.setSmallIcon(R.drawable.noicon);
		// The badge count keeps growing across calls for the life of the process, because the
		// field is static.
		numMessages++;
		mBuilder.setNumber(numMessages);
		mBuilder.setAutoCancel(true);
		// Make up some events
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();		    
		// Four lines fill the expanded inbox view: browser, product, full URL and time.
		final String[] events = new String[4];		    
		// Sets a title for the Inbox style big view
		inboxStyle.setBigContentTitle("Shopping Ninja Tracking Details:");
		// Moves events into the big view			   
		events[0]= "Browser : "+sBrowserName;
		events[1]= "Product : "+product;
		events[2] = "URL : "+_url;
		events[3] = "Time : "+formattedTime;			    
		for (int i=0; i < events.length; i++) {					        
			inboxStyle.addLine(events[i]);
		}
		// Moves the big view style object into the notification object.
		mBuilder.setStyle(inboxStyle);
		// Creates an Intent for the Activity
		Intent resultIntent = new Intent(ApplicationContextProvider.getContext(),NotificationView.class);
		// NotificationView reads these three extras by the same keys.
		resultIntent.putExtra("url", _url);
		resultIntent.putExtra("browser", sBrowserName);
		resultIntent.putExtra("time", formattedTime);
		// The stack builder object will contain an artificial back stack for the started Activity.
		// This ensures that navigating backward from the Activity leads out of your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationContextProvider.getContext());
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(NotificationView.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Built from the stack builder, so Back from NotificationView goes through its declared
		// parent; FLAG_CANCEL_CURRENT makes these extras replace those of any matching earlier
		// PendingIntent.
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(0,PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		// nId allows you to update the notification later on.
		NotificationManager mNotificationManager =(NotificationManager)ApplicationContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing an nId updates that notification in place; a new nId adds another one.
		mNotificationManager.notify(nId, mBuilder.build());				
	}
	/**
	 * Posts a text-only notice reading "<name> Browser <state>" under nId, with no content intent,
	 * so tapping it opens nothing.
	 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public static void sendBrowserStateNotification(String sBrowserName,String _state, int nId) {
		if(AppSettings.isBeingDebugged) {
			Log.i("Start", "notification");
		}
		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(ApplicationContextProvider.getContext());
		mBuilder.setContentTitle("Browser State");			
		mBuilder.setContentText(sBrowserName+" Browser "+_state);
		mBuilder.setTicker("Shopping Ninja Tracker ");
		mBuilder.setSmallIcon(R.drawable.noicon);
		mBuilder.setAutoCancel(true);
		// nId allows you to update the notification later on.
		NotificationManager mNotificationManager =(NotificationManager)ApplicationContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);			
		mNotificationManager.notify(nId, mBuilder.build());				
	}
	/**
	 * Posts the same kind of notice, but with caller text for both title and body and no debug
	 * log.
	 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public static void sendStateNotification(String title,String desc, int nId) {			
		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(ApplicationContextProvider.getContext());
		mBuilder.setContentTitle(title);			
		mBuilder.setContentText(desc);
		mBuilder.setTicker("Shopping Ninja Tracker ");
		mBuilder.setSmallIcon(R.drawable.noicon);
		mBuilder.setAutoCancel(true);
		// nId allows you to update the notification later on.
		NotificationManager mNotificationManager =(NotificationManager)ApplicationContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);			
		mNotificationManager.notify(nId, mBuilder.build());				
	}

	/**
	 * Posts a "No Deals Found" notice whose text is the URL's last path segment, found the same
	 * way as in sendTestNotification, including the whole-URL fallback.
	 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public static void sendDealStatusNotification(String URL, int nId)
	{
		if(AppSettings.isBeingDebugged) {
			Log.i("Start", "notification");
		}
		String product=URL;
		try {
			if(URL.contains("/") )
			{
				product =URL.substring(URL.lastIndexOf('/')+1);
				if(product.equals(""))
				{
					String[] sItems = URL.split("/");
					product= sItems[sItems.length -1];
				}
			}
		}
		catch(Exception ex)
		{
			product=URL;
		}

		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(ApplicationContextProvider.getContext());
		mBuilder.setContentTitle("No Deals Found");			
		mBuilder.setContentText(product);
		mBuilder.setTicker("Deals Status ");
		mBuilder.setSmallIcon(R.drawable.noicon);
		mBuilder.setAutoCancel(true);
		// nId allows you to update the notification later on.
		NotificationManager mNotificationManager =(NotificationManager)ApplicationContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);			
		mNotificationManager.notify(nId, mBuilder.build());	
	}

	/**
	 * Reuses NotificationView for errors. The method name goes in the url extra and the error text
	 * in the browser extra, so the view shows them under its URL and Browser labels, with the time
	 * fixed at "00:00".
	 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public static void sendErroNotification(String sMethod, String sError, int nId)
	{
		if(AppSettings.isBeingDebugged) {
			Log.i("Start", "notification");
		}
		NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(ApplicationContextProvider.getContext());
		mBuilder.setContentTitle("Error occured");			
		mBuilder.setContentText("Error found in "+ sMethod);
		mBuilder.setTicker("Error occured");
		mBuilder.setSmallIcon(R.drawable.noicon);
		Intent resultIntent = new Intent(ApplicationContextProvider.getContext(),NotificationView.class);
		resultIntent.putExtra("url", sMethod);
		resultIntent.putExtra("browser", sError);
		resultIntent.putExtra("time", "00:00");
		// The stack builder object will contain an artificial back stack for the started Activity.
		// This ensures that navigating backward from the Activity leads out of your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationContextProvider.getContext());
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(NotificationView.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(0,PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(true);
		// nId allows you to update the notification later on.
		NotificationManager mNotificationManager =(NotificationManager)ApplicationContextProvider.getContext().getSystemService(Context.NOTIFICATION_SERVICE);			
		mNotificationManager.notify(nId, mBuilder.build());
	}

	/**
	 * Downloads the product image off the main thread and, on success, posts the single-product
	 * notification from the main thread.
	 */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
		 @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		       
		    }
		    @Override
		    protected Bitmap doInBackground(String... args) {
		        try {
		        	// Opens the URL's content as a stream; any failure, including a null or
		        	// malformed URL, returns null.
		        	InputStream input = (InputStream)new URL(args[0]).getContent();
		        	bitmap_image = BitmapFactory.decodeStream(input);
		        	input.close();
		        } catch (Exception e) {
		            e.printStackTrace();
		            return null;
		        }
		        return bitmap_image;
		    }
		    @Override
		    protected void onPostExecute(final Bitmap image) {
		        // A null image means the download or decode failed; then no notification is posted
		        // and the alert is not saved.
		        if (image != null) {
		            bitmap_image = image;
		            // Uses dataObject, the alert stored by the most recent sendNotification call.
		            singleProductNotification(dataObject);
		        }
		    }
	}
}
