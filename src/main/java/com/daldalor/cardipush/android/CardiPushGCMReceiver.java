/*
 * Routes GCM broadcasts to CardiPushGCMService instead of the library's default service class.
 */
package com.daldalor.cardipush.android;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class CardiPushGCMReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return CardiPushGCMService.class.getName();
	}

}
