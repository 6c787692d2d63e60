/*
 * Shows a splash layout, then after a fixed delay compares the installed version with the version
 * scraped from the app's store page. It either opens UpdateScreen or registers or refreshes this
 * device with the backend before opening MainActivity. On create it also runs GCM registration
 * unless a per-version flag in the "TokenUpdate" preferences marks the token as already stored.
 * The token is saved either at once or later by the GCM_REGISTER broadcast receiver. Both backend
 * tasks send JSON through the static POST helper and end in the same navigation step. With no
 * connection, or no version found, a retry dialog recreates the activity.
 */
package com.calritec.idsi.shoppingninja;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.calritec.idsi.common.AppSettings;
import com.calritec.idsi.common.ApplicationContextProvider;
import com.calritec.idsi.common.DotsProgressBar;
import com.calritec.idsi.common.Utils;
import com.google.analytics.tracking.android.Fields;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SplashScreen extends Activity 
{	
	private DotsProgressBar progressBar;
	/**
	 * prefs is the "FirstLaunch" file holding the Launch flag; localcountpref holds PopupShowed,
	 * which is reset to false before every move to MainActivity.
	 */
	SharedPreferences prefs,localcountpref;
	SharedPreferences.Editor editor,localcountedit;
    /** Duration of wait **/
    private static int SPLASH_TIME_OUT = 3000;
    private Tracker mTracker;
    
    /**
     * Key built in onCreate from the app version code, so a code of 12 would give
     * "TokenUpdate_12"; a new version code means an unset key, so GCM registration runs again
     * once.
     */
    private static String TOKEN_UPDATED = "";
    
    /**
     * Read from stored preferences in the delayed runnable and sent by the update task; the
     * register task overwrites it with the server's value.
     */
    String uuid = "";
    
    SharedPreferences Tokenprefs;
	SharedPreferences.Editor Tokeneditor;
	
	//app version code checking
	String versionName;
	/**
	 * version comes from the installed versionName and latestVersionFloat from the store page;
	 * both are compared as floats, so "1.10" parses as 1.1 and counts as lower than "1.9".
	 */
	float latestVersionFloat,version;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {

    	// A window feature must be requested before setContentView, so this call has to stay ahead
    	// of it.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        // The key must be built before the Tokenprefs lookup below, which decides whether GCM
        // registration runs.
        TOKEN_UPDATED = "TokenUpdate_" + AppSettings.AppVersionCode;
        Tokenprefs = getSharedPreferences("TokenUpdate", MODE_PRIVATE);
        localcountpref = getSharedPreferences("LocalCountPrefs", MODE_PRIVATE);

        // Runs on every create, so the gmail "Showed" flag is cleared on each app start through
        // this screen.
        SavePreferences();
        
        // Google Analytics
        ApplicationContextProvider application = (ApplicationContextProvider) getApplication();
		mTracker = application.getDefaultTracker();
		
        // Assigned here, before the delayed runnable starts either backend task, because their
        // onPostExecute reads prefs.
        prefs = getSharedPreferences("FirstLaunch", MODE_PRIVATE);
        
        progressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);        
        progressBar.setDotsCount(4);
				
		// Registration is skipped once registerInGCM or the receiver has set the flag for this
		// version's key.
		if(!Tokenprefs.getBoolean(TOKEN_UPDATED, false))
		{
			// GCM Registration
			try 
			{	
				registerInGCM();
			} 
			catch (UnsupportedOperationException e) 
			{		
				// checkDevice raises this for devices without GCM support; registration is then
				// requested directly, without the device and manifest checks.
				GCMRegistrar.register(this, AppSettings.SENDER_ID);
				//Send notification to alert Team					
				if(AppSettings.isBeingDebugged)
					NotificationHandler.sendStateNotification("GCM", "GCM registration error", 900);
			}	
			catch (Exception e)
			{
				if(AppSettings.isBeingDebugged)
					NotificationHandler.sendStateNotification("GCM", "GCM registration error", 900);				
			} 
		}
				
		/** Showing splash screen with a timer. This will be useful when you
         * want to show case your app logo / company */

        new Handler().postDelayed(new Runnable() 

        	{
            /*
             * Showing splash screen with a timer
             */
 
			@Override
			public void run() 
			{				
				// Nothing more is done once the user has left the splash, for example with back.
				if(isFinishing()) return;
				// Runs once SPLASH_TIME_OUT (3000 ms) has passed after onCreate posted this
				// runnable.
				try 
				{	
					progressBar.setVisibility(View.VISIBLE);
					PackageManager manager = getPackageManager();
					PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
					versionName = info.versionName;
					// A versionName such as "2.3" becomes 2.3f; only a package lookup failure is
					// caught here.
					version	= Float.parseFloat(versionName);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				if(Utils.isConnectingToInternet(ApplicationContextProvider.getContext())){
					VersionChecker versionChecker = new VersionChecker();    	
					try {
						// get() blocks until the scrape finishes; the result is null when the page
						// fetch throws IOException.
						String latestVersion = versionChecker.execute().get();
						// A missing version, including the literal text "null", shows the retry
						// dialog and stops the flow here.
						if(latestVersion==null||latestVersion.isEmpty()||latestVersion.equals("null")){
							alertdialog();
							return;
						}
						latestVersionFloat = Float.parseFloat(latestVersion);
						// With 2.3 installed and 2.4 listed, UpdateScreen opens and the splash
						// ends; equal or higher versions fall through to device registration.
						if(version < latestVersionFloat){
							Intent dealIntent = new Intent(ApplicationContextProvider.getContext(), UpdateScreen.class);
							startActivity(dealIntent);
							finish();
							return;	
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
						
					// Register the device UUID, or update the token of an already registered one
					if(AppSettings.shoppingNinjaPref != null)
					{
						uuid = AppSettings.shoppingNinjaPref.getString("UUID", "");
					
						// An empty stored UUID means the device has not registered yet, so
						// register-uuid is called; otherwise the known UUID gets its token
						// updated.
						if(!uuid.equals(""))
						{
							if(Utils.isConnectingToInternet(ApplicationContextProvider.getContext()))
							{
								HttpAsyncTask_UpdateUUID updateUUID = new HttpAsyncTask_UpdateUUID();
								updateUUID.execute("https://api.dealsapp.example/api/device/v1/update-devicetoken");
							}
							else
							{
								alertdialog();
							}
						}
						else
						{							
							if(Utils.isConnectingToInternet(ApplicationContextProvider.getContext()))
							{
								HttpAsyncTask_RegisterUser registerUser = new HttpAsyncTask_RegisterUser();
								registerUser.execute("https://api.dealsapp.example/api/device/v1/register-uuid");
							}
							else
							{
								alertdialog();
							}
						}
					}
				}else{
					alertdialog();
				}
			}		
	    }, SPLASH_TIME_OUT);		
    }

    /**
     * commit writes synchronously, so the flag is stored before the activity continues.
     */
    private void SavePreferences() {
    	SharedPreferences.Editor gmailShowEditor = AppSettings.gmailShowPref.edit();
    	gmailShowEditor.putBoolean("Showed", false);
    	gmailShowEditor.commit();
	}

    /**
     * Registers the device and stores the UUID the server returns. An empty result, or a body that
     * fails to parse or has no data.uuid, stores no UUID and still leads to MainActivity.
     */
    private class HttpAsyncTask_RegisterUser extends AsyncTask<String,Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();							
		}		
		
		@Override
		protected String doInBackground(String... urls) 
		{
			JSONObject req = new JSONObject();
			
			try 
			{
				// The register request sends an empty url along with OS, user agent and the
				// current device token.
				req.put("url","");
				req.put("os",AppSettings.os);
				req.put("user_agent", AppSettings.user_agent);
				req.put("device_token", Utils.getDeviceToken());
	
			} catch (JSONException e) 
			{
				e.printStackTrace();
				System.out.println("BrowserService " + e.getMessage());
			}									
							
			return POST(urls[0],req);
		}

		@Override
		protected void onPostExecute(String result) 
		{			
			try 
			{
				Log.d("Alex","Response"+ result);
				if(result != null && result != "")
				{
					// A screen view for "Registration" is sent with custom dimension 1 set to
					// "Android", before the body is parsed.
					if (mTracker != null) {		
						mTracker.setScreenName( "Registration");	
						mTracker.set(Fields.customDimension(1),"Android");	
						mTracker.send(new HitBuilders.ScreenViewBuilder().build());
					}
					
					JSONObject objRegister = new JSONObject(result);
					

					if(objRegister.has("data"))
					{
						// Expects a body shaped like {"data":{"uuid":"..."}}; the UUID goes into
						// shoppingNinjaPref so the next launch takes the update branch.
						uuid = objRegister.getJSONObject("data").getString("uuid");
						Log.d("Alex","UUID"+ uuid);
						if(AppSettings.shoppingNinjaPref != null)
						{
							SharedPreferences.Editor prefsEditor = AppSettings.shoppingNinjaPref.edit();
							prefsEditor.putString("UUID", uuid);
							prefsEditor.commit();
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			// Kept in its own try, so MainActivity opens even when parsing above failed.
			try
			{
				// Launch is written only when "alc" and "ce" are both empty and Launch is still
				// false; both branches reset PopupShowed and open MainActivity, so that write is
				// their only difference.
				if(AppSettings.shoppingNinjaPref.getString("alc", "").equals("") && AppSettings.shoppingNinjaPref.getString("ce", "").equals("") && !prefs.getBoolean("Launch", false))
				{
					editor =prefs.edit();
					editor.putBoolean("Launch", true);
					editor.commit();
				
					localcountedit =localcountpref.edit();
					localcountedit.putBoolean("PopupShowed", false);
					localcountedit.commit();
				
					Intent dealIntent = new Intent(ApplicationContextProvider.getContext(), MainActivity.class);
					startActivity(dealIntent);
					finish();
				}else{
				
					localcountedit =localcountpref.edit();
					localcountedit.putBoolean("PopupShowed", false);
					localcountedit.commit();
				
					Intent dealIntent = new Intent(ApplicationContextProvider.getContext(), MainActivity.class);
					startActivity(dealIntent);
					finish();
				}
				
			} 
			
			catch (Exception e) 
			{
			}			
		}			
	}	
    
    /**
     * Sends the stored uuid and current device token, with an empty email, and saves the
     * response's data object as a JSON string under AppSettings.user_details in userDetailPref.
     */
    private class HttpAsyncTask_UpdateUUID extends AsyncTask<String,Void, String>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();							
		}		
		
		@Override
		protected String doInBackground(String... urls) 
		{
			JSONObject req = new JSONObject();
			
			try 
			{
				// uuid is set on the main thread before execute and only read here on the
				// background thread.
				req.put("uuid", uuid);
				req.put("device_token", Utils.getDeviceToken());
				req.put("email", "");
	
			} catch (JSONException e) 
			{
				e.printStackTrace();
				System.out.println("BrowserService " + e.getMessage());
			}									
							
			return POST(urls[0],req);
		}

		@Override
		protected void onPostExecute(String result) 
		{			
			try 
			{
				if(result != null && result != "")
				{
					// A body without a "data" object throws here, and no user details are saved.
					JSONObject objProduct = new JSONObject(result).getJSONObject("data");
					if(AppSettings.userDetailPref != null)
					{
						SharedPreferences.Editor userprefsEditor = AppSettings.userDetailPref.edit();
						userprefsEditor.putString(AppSettings.user_details, objProduct.toString());
						userprefsEditor.commit();
					}
				}
			}
			catch (Exception e)
			{
				if(AppSettings.isBeingDebugged)
				{
					System.out.println("BrowserService " + e.getMessage());
				}
			}
			try
			{
				// Same navigation rule as the register task: Launch is set only on a first launch
				// with empty "alc" and "ce", then MainActivity opens either way.
				if(AppSettings.shoppingNinjaPref.getString("alc", "").equals("") && AppSettings.shoppingNinjaPref.getString("ce", "").equals("") && !prefs.getBoolean("Launch", false))
				{
					editor =prefs.edit();
					editor.putBoolean("Launch", true);
					editor.commit();
				
					localcountedit =localcountpref.edit();
					localcountedit.putBoolean("PopupShowed", false);
					localcountedit.commit();
				
					Intent dealIntent = new Intent(ApplicationContextProvider.getContext(), MainActivity.class);
					startActivity(dealIntent);
					finish();
				}else{
				
					localcountedit =localcountpref.edit();
					localcountedit.putBoolean("PopupShowed", false);
					localcountedit.commit();
				
					Intent dealIntent = new Intent(ApplicationContextProvider.getContext(), MainActivity.class);
					startActivity(dealIntent);
					finish();
				}
				
			} 
			
			catch (Exception e) 
			{
				if(AppSettings.isBeingDebugged)
				{
					System.out.println("BrowserService " + e.getMessage());
				}
			}			
		}			
	}	
    
	/**
	 * Posts req as a JSON body and returns the response text only for HTTP 200 with an entity; any
	 * other status, or any exception, yields "". Runs on whatever thread calls it; both tasks call
	 * it from doInBackground.
	 */
	public static String POST(String url, JSONObject req) 
	{
		InputStream inputStream = null;
		String result = "";
		try {
			// 1. create HttpClient
			HttpClient httpclient = Utils.getHttpsClient(new DefaultHttpClient());
			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(url);
			Log.d("Alex","Request"+ req.toString());
			String json = req.toString();
			StringEntity se = new StringEntity(json);
			httpPost.setEntity(se);

			// Both headers declare JSON, matching the body built from req.toString().
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpPost);

			if (httpResponse != null && httpResponse.getStatusLine() != null
					&& httpResponse.getStatusLine().getStatusCode() == 200
					&& httpResponse.getEntity() != null) 
			{
				// convert inputstream to string
				inputStream = httpResponse.getEntity().getContent();
				if (inputStream != null)
					result = convertInputStreamToString(inputStream);
			}

		} catch (Exception e) {
			if(AppSettings.isBeingDebugged)
			{
				Log.d("InputStream - Shopping Ninja",e.getLocalizedMessage());
				Log.d("Service Error - Shopping Ninja",e.getMessage());
			}
			Log.d("Alex","Exception"+e.getMessage());
		}

		// return result
		return result;
	}
	
	
	/**
	 * Joins lines with no separators, so "{\n\"a\":1\n}" becomes "{\"a\":1}", which still parses
	 * as JSON; the stream is closed after the last line is read.
	 */
	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();				
		
		return result;

	}	    
	/**
	 * The receiver is registered before register() is called, so a later GCM_REGISTER broadcast
	 * with the new id is caught. checkDevice and checkManifest may throw; onCreate catches that.
	 * An existing id is stored at once and the per-version flag is set; an empty id waits for the
	 * broadcast.
	 */
	private void registerInGCM()
	{
		String regId, token; 
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("GCM_REGISTER");
		registerReceiver(broadcastReceiver, intentFilter);
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		token = GCMRegistrar.getRegistrationId(this);
		Log.d("Alex","Token"+ token);
		if (token.equals("")) 
		{
            GCMRegistrar.register(this, AppSettings.SENDER_ID);
        } 
		else 
		{
            regId = token;
            
			// Both the token and the flag are written only when shoppingNinjaPref exists, so
			// without it registration is retried on the next create.
			if(AppSettings.shoppingNinjaPref != null)
			{
				SharedPreferences.Editor prefsEditor = AppSettings.shoppingNinjaPref.edit();
				prefsEditor.putString("device_token", regId);
				prefsEditor.commit();
				
				Tokeneditor =Tokenprefs.edit();
				Tokeneditor.putBoolean(TOKEN_UPDATED, true);
				Tokeneditor.commit();
			}
        }
	}
	
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered,
	 * as when registerInGCM did not run, so the exception is swallowed.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			//if the receiver is not null, then unregister it. 
			if(broadcastReceiver != null)
				unregisterReceiver(broadcastReceiver);	
		}
		catch(Exception e){}
	}
	
	/**
	 * Created with the activity, so it is non-null whenever registerInGCM or onDestroy use it. It
	 * stores the GCM_REG_ID extra as device_token and sets the per-version flag, as registerInGCM
	 * does for an existing id.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	if ("GCM_REGISTER".equals(intent.getAction()))
            {
            	if(AppSettings.shoppingNinjaPref != null)
				{
					SharedPreferences.Editor prefsEditor = AppSettings.shoppingNinjaPref.edit();
					prefsEditor.putString("device_token", intent.getStringExtra("GCM_REG_ID"));
					prefsEditor.commit();
					
					Tokeneditor =Tokenprefs.edit();
					Tokeneditor.putBoolean(TOKEN_UPDATED, true);
					Tokeneditor.commit();
					Log.d("Alex","Broadcast Token"+ intent.getStringExtra("GCM_REG_ID"));
				}
            }
        }
    }; 
    
    /**
     * The dialog cannot be dismissed by back or an outside tap. Retry recreates the activity if a
     * connection is now available, or else shows a fresh dialog. Cancel closes the splash.
     */
    public void alertdialog()
	{
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ninja_launcher);
		builder.setTitle("ShoppingNinja")
		.setMessage("Please check your network connection.")
		.setCancelable(false)
		.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			if(Utils.isConnectingToInternet(ApplicationContextProvider.getContext()))
			{
				recreateActivityCompat(SplashScreen.this);	
			}
			else
			{
				dialog.cancel();
				alertdialog();
			}
		  }
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog,
	    int arg1) {
	    dialog.cancel();
	    finish();
	    	}});
		final AlertDialog alert = builder.create();
		alert.show();
	}
    
	  @SuppressLint("NewApi")
	public static final void recreateActivityCompat(final Activity a) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        a.recreate();
	    } 
	    else 
	    {
	        final Intent intent = a.getIntent();
	        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        a.finish();
	        a.overridePendingTransition(0, 0);
	        a.startActivity(intent);
	        a.overridePendingTransition(0, 0);
	    }
	}
	  
	  /**
	   * Restarts the screen by finishing it and starting its own intent again, with the default
	   * transitions.
	   */
	  public void refrestActivity() {
		  finish();
		  startActivity(getIntent());
		}
	  /**
	   * Fetches the store listing HTML with a desktop browser user agent and returns the text of
	   * the first softwareVersion element; newVersion stays null when the fetch throws
	   * IOException.
	   */
	  public class VersionChecker extends AsyncTask<String, String, String> {
			String newVersion;
			@Override
			protected String doInBackground(String... params) {
				   try {
						      Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=com.calritec.idsi.shoppingninja&hl=en").userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						                    .referrer("http://www.google.com") 
						                    .get(); 
						      // Relies on the page marking its version with
						      // itemprop="softwareVersion"; the own text of the first match,
						      // without child text, is the version string.
						      Elements element = document.select("div[itemprop=softwareVersion]");                         
						      newVersion = element.first().ownText();
						      } catch (IOException e) {                    
						       e.printStackTrace(); }                      
				   return newVersion;         
				  }
				  }
    
}
