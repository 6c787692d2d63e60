/*
 * Static fields for app-wide values and the SharedPreferences handles; the handles stay null until
 * ApplicationContextProvider.onCreate assigns them.
 */
package com.calritec.idsi.common;

import android.content.SharedPreferences;

/**
 * Settings shared by the whole app. The preferences are opened by ApplicationContextProvider.
 */
public class AppSettings {
	// must match android:versionCode in the manifest
	public static int AppVersionCode = 1;
	public static String SENDER_ID = "shoppingninja";
	public static boolean isBeingDebugged = false;
	public static String os = "android";
	/**
	 * Read once, when the class is loaded, from the http.agent system property.
	 */
	public static String user_agent = System.getProperty("http.agent");

	public static SharedPreferences shoppingNinjaPref;
	public static SharedPreferences gmailShowPref;
	// the user details live in shoppingNinjaPref under "UserInfo", where Profile reads them
	public static SharedPreferences userDetailPref;
	public static String user_details = "UserInfo";
}
