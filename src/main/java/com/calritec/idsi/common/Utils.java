/*
 * Static helpers for talking to the server. A caller checks connectivity, offering the settings
 * dialog when offline, then reads the response stream into a string, and finally turns that
 * string's "data" array into string maps for list adapters.
 */
package com.calritec.idsi.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	public static boolean isConnectingToInternet(Context context) {
		// Returns false when there is no connectivity service or no active network, and also when
		// the active network exists but is not yet connected.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
		return false;
	}

	// the token that SplashScreen stores after GCM registration
	public static String getDeviceToken() {
		return AppSettings.shoppingNinjaPref.getString("device_token", "");
	}

	// https with the system's trusted certificates and host name check
	public static HttpClient getHttpsClient(HttpClient client) {
		// Registers https on port 443 in the given client's own scheme registry and returns that
		// same client, so the call can be chained.
		client.getConnectionManager().getSchemeRegistry()
				.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));
		return client;
	}

	/**
	 * Offers the network settings. Callers pass the application context, some from a timer
	 * thread, so the dialog is shown on the main thread as a system alert window.
	 */
	public static void showSettingsAlert(final Context context) {
		// Posting to the main looper lets callers on any thread show the dialog, because dialogs
		// must be built and shown on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Network settings")
				.setMessage("Internet is not enabled. Do you want to go to the settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						// Needed because the context may be the application context, which has no
						// activity task to start into.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				alert.show();
			}
		});
	}

	public static String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// Lines are joined without separators, so a multi-line body comes back as one line.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		// The stream is closed here, so the caller must not read it again.
		inputStream.close();
		return result;
	}

	// the objects of a server answer's "data" list as string maps; empty when there is none
	public static ArrayList<HashMap<String, String>> getDataList(String result) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray arrData = new JSONObject(result).getJSONArray("data");
			for (int i = 0; i < arrData.length(); i++) {
				JSONObject item = arrData.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// getString turns every value into text, so {"data":[{"id":7}]} gives one map
					// with id mapped to "7"; if parsing fails partway, the maps read so far are
					// returned.
					map.put(key, item.getString(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
