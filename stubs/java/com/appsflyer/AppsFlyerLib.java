// Stand-in for the AppsFlyer SDK: tracking calls only log. Only the members this tree calls.
package com.appsflyer;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";

	public static void setAppsFlyerKey(String key) {
	}

	public static void sendTracking(Context context) {
		Log.d(TAG, "sendTracking");
	}

	public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.d(TAG, "trackEvent " + eventName);
	}
}
