package com.calritec.idsi.shoppingninja;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.calritec.idsi.common.AppSettings;
import com.calritec.idsi.common.ApplicationContextProvider;
import com.calritec.idsi.common.Utils;

import java.io.InputStream;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timer task that sends the record ids of stored products to the refresh endpoint and merges the
 * reply into the "alc" and "ce" preference lists. The network call is handed to an AsyncTask.
 */
public class ProductRefresh extends TimerTask {

	@Override
	public void run() {
		if(AppSettings.isBeingDebugged) Log.d("Shopping Ninja", "Refreshing the product details");
		RefreshProducts();
	}
	
	/**
	 * When offline, no request is sent and a settings alert is shown instead; the next timer run
	 * tries again.
	 */
	private void RefreshProducts(){
		// call AsynTask to perform network operation on separate thread
		if(Utils.isConnectingToInternet(ApplicationContextProvider.getContext()))	// only if user is connected to internet
			new HttpAsyncTask_RefreshProducts().execute("https://api.retail.example/api/device/v1/refresh");
		else
			Utils.showSettingsAlert(ApplicationContextProvider.getContext());		
	}
	
	private class HttpAsyncTask_RefreshProducts extends AsyncTask<String, Void, String> {
	
		@Override
	    protected void onPreExecute() {
		    super.onPreExecute();
	    }
	    @Override
	    protected String doInBackground(String... urls) {
	    	JSONObject req = new JSONObject();	// to hold the request
	    	try {
				req.put("os", "android");	// operating system of the device
				req.put("user_agent", System.getProperty("http.agent")); // user agent string of the device
				req.put("uuid", AppSettings.shoppingNinjaPref.getString("UUID", ""));	// unique ID of the device
				// Ids from both lists go into one array, alcohol ids first and then electronics
				// ids.
				JSONArray arrRecordIds = getRecordIds();
				req.put("url_data_record_ids",arrRecordIds );			// existing unique products (alcohol and electronics add to one JSONArray)
				req.put("device_token", Utils.getDeviceToken());	// get the device token
				req.put("device", "1");	// if it should be mobile or desktop
			} catch (JSONException e) {
				e.printStackTrace();
			} 
	        
	        // check if both the product list is empty. If not then do below
	        if(AppSettings.shoppingNinjaPref != null && (!AppSettings.shoppingNinjaPref.getString("alc", "").equals("") || !AppSettings.shoppingNinjaPref.getString("ce", "").equals("")))
	        	return POST(urls[0],req);
	        
	        // return null if both lists are empty
	        return null;
	    }
		/*
		 * function to return list of ids currently stored in the preferences
		 */
		private JSONArray getRecordIds()
		{
			// Returns null if either stored list fails to parse, and ids already collected are
			// dropped.
			JSONArray arrRecordIds = new JSONArray();
			try {
		        if(!AppSettings.shoppingNinjaPref.getString("alc", "").equals(""))
		        {
		        	// if alc data is available then
		        	JSONArray arrAlcohol = new JSONArray(AppSettings.shoppingNinjaPref.getString("alc", ""));
		        	for(int i=0;i<arrAlcohol.length();i++)
		        		arrRecordIds.put(arrAlcohol.getJSONObject(i).getString("url_data_record_id"));
		        }
		        if(!AppSettings.shoppingNinjaPref.getString("ce", "").equals(""))
		        {
		        	// if ce data is available then
		        	JSONArray arrElectronics = new JSONArray(AppSettings.shoppingNinjaPref.getString("ce", ""));
		        	for(int i=0;i<arrElectronics.length();i++)
		        		arrRecordIds.put(arrElectronics.getJSONObject(i).getString("url_data_record_id"));
		        }
		        // return the array with data
		        return arrRecordIds;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// control should ideally not be so far
			return null;
		}
	    // onPostExecute displays the results of the AsyncTask.
	   @SuppressLint("NewApi") @Override
	   protected void onPostExecute(String result) {
	     try{  
	    	// A null result means no request was sent because both lists were empty. An empty
	    	// string is what POST returns when the request threw.
	    	if(result!=null && result != ""){
	     	   JSONObject jsonObject = new JSONObject(result);
	           // The reply's "data" field must itself be JSON array text. Any parse failure is
	           // only printed, and nothing is updated or broadcast.
	           String productsList = jsonObject.getString("data");
	           UpdateProducts(productsList);			// updates products in the preferences
	     	   if(AppSettings.isBeingDebugged) Log.d("Shopping Ninja Refresh result", result);
	    	}
	     }
	    catch(Exception e){
	    	 System.out.println(e);
	     }
	   }
	}   
		  
	// function to update products in preferences
	private void UpdateProducts(String refreshedData)
	{
	  try{
		// Runs from onPostExecute, so each matched product commits the preferences on the main
		// thread.
		JSONArray arrProducts = new JSONArray(refreshedData);	// extract into an array
	    int i;
		for(i=0;i<arrProducts.length();i++)
	     {
	       JSONObject product = arrProducts.getJSONObject(i);
	       String groupName = product.getString("product_group");					// get the product group
	       String record_id = product.getString("url_data_record_id");				// get the record id
	       // Groups other than "alc" and "ce" are skipped.
	       if(groupName.equals("alc"))	updataAlcoholProducts(record_id, product, i);
	       if(groupName.equals("ce"))	updateCEProducts(record_id, product, i);
	   }
	   // notify any views of the updated data
       final Intent intent = new Intent();
   	   // Sent once the whole array is walked, even if no stored product matched.
   	   intent.setAction("com.shoppingninja.PRODUCT_REFRESH");
   	   ApplicationContextProvider.getContext().sendBroadcast(intent);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	}
	
	private void updataAlcoholProducts(String record_id, JSONObject product, int idx)
	{
		JSONArray arrAlcohol;
		try {
			// The list is re-read for every product in the reply, so changes saved for earlier
			// products in the same reply are kept. Each match costs one commit.
			arrAlcohol = new JSONArray(AppSettings.shoppingNinjaPref.getString("alc", ""));
			for(int i = 0;i < arrAlcohol.length();i++)
			{
				if(record_id.equals(arrAlcohol.getJSONObject(i).getString( "url_data_record_id")))	// if record compares then
				{
					// change the price, number of retailers and image
					try{
						// A "deleted" value of "1" removes the entry, and any other value updates
						// the three display fields. If a later field is missing, the fields
						// already copied stay changed and are still saved.
						if(product.has("deleted") && "1".equals(product.getString("deleted")))	// if delete attribute is defined
							arrAlcohol.remove(i); // then remove the product from the list
						else{
						   arrAlcohol.getJSONObject(i).put("price_display", product.getString("price_display"));
						   arrAlcohol.getJSONObject(i).put("no_of_retailers", product.getString("no_of_retailers"));
						   arrAlcohol.getJSONObject(i).put("product_image", product.getString("product_image"));
						}
					}
					catch (JSONException e)
					{
						// missing fields are ignored
					}
					// save to the preferences
			       if(AppSettings.shoppingNinjaPref != null && AppSettings.shoppingNinjaPref.getString("alc", "") != ""){
			    		SharedPreferences.Editor prefsEditor = AppSettings.shoppingNinjaPref.edit();
				        // An emptied list is stored as an empty string, the same default the reads
				        // use for no list.
				        prefsEditor.putString("alc",arrAlcohol.length()==0 ? "":arrAlcohol.toString());
				        prefsEditor.commit();
			       }
					// Only the first entry with a matching record id is changed.
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void updateCEProducts(String record_id, JSONObject product, int idx)
	{
		JSONArray arrElectronics;
		try {
			arrElectronics = new JSONArray(AppSettings.shoppingNinjaPref.getString("ce", ""));
			for(int i = 0;i < arrElectronics.length();i++)
			{
				if(record_id.equals(arrElectronics.getJSONObject(i).getString( "url_data_record_id")))	// if record compares then
				{
					// change the price, number of retailers and image
					try{
						// Same delete and update rules as the alcohol list.
						if(product.has("deleted") && "1".equals(product.getString("deleted")))	// if delete attribute is defined
							arrElectronics.remove(i); // then remove the product from the list
						else{
							arrElectronics.getJSONObject(i).put("price_display", product.getString("price_display"));
						    arrElectronics.getJSONObject(i).put("no_of_retailers", product.getString("no_of_retailers"));
						    arrElectronics.getJSONObject(i).put("product_image", product.getString("product_image"));
						}
					}
					catch (JSONException e)
					{
						// missing fields are ignored
					}
					// save to the preferences
			       if(AppSettings.shoppingNinjaPref != null && AppSettings.shoppingNinjaPref.getString("ce", "") != ""){
			    		SharedPreferences.Editor prefsEditor = AppSettings.shoppingNinjaPref.edit();
				        prefsEditor.putString("ce",arrElectronics.length()==0 ? "":arrElectronics.toString());
				        prefsEditor.commit();
			       }
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	  
	/**
	 * Returns the response body, "Did not work!" when the entity gives no stream, or "" when
	 * anything throws.
	 */
	public static String POST(String url, JSONObject req){
        InputStream inputStream = null;
        String result = "";
        try {
 
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
 
            String json = req.toString();
 
            StringEntity se = new StringEntity(json);
            httpPost.setEntity(se);
 
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
 
            HttpResponse httpResponse = httpclient.execute(httpPost);
            inputStream = httpResponse.getEntity().getContent();
 
            if(inputStream != null)
                result = Utils.convertInputStreamToString(inputStream);
            else
                result = "Did not work!";
 
        } catch (Exception e) {
        }
        return result;
    }
}
