/*
 * Receives GCM callbacks and routes push payloads through the singleton agent. onMessage parses
 * the payload with the agent's configured parser and passes the first message to
 * onCardiPushMessage. That method decides by send type whether to show the notification activity,
 * drop the message, hand it to the app's listener or post a system notification. onRegistered
 * gives a newly issued registration id to the agent as its native push token.
 */
package com.daldalor.cardipush.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daldalor.cardipush.client.CardiPushCampaignMessage;
import com.daldalor.cardipush.client.CardiPushListener;
import com.daldalor.cardipush.client.CardiPushMessage;
import com.google.android.gcm.GCMBaseIntentService;

public class CardiPushGCMService extends GCMBaseIntentService {

	private static final String TAG = "CardiPushGCMService";

	private static final String SENDTYPE_HORSAPP = "1";
	private static final String SENDTYPE_ANYTIME = "3";

	@Override
	protected String[] getSenderIds(Context context) {
		// Reads the same resource as the config's gcmProjectId, but without the placeholder
		// filtering.
		return new String[] { getApplicationContext().getString(
				R.string.cardipush_gcmProjectId) };
	}

	protected void onCardiPushMessage(Context context,
			CardiPushMessage cardipushMessage) throws Exception {
		// A failed cast throws, and onMessage catches and logs it.
		CardiPushCampaignMessage message = (CardiPushCampaignMessage) cardipushMessage;
		boolean notificationSent = false;
		// An anytime message is shown in-app only while in the foreground, and a SENDTYPE_HORSAPP
		// message is dropped while in the foreground. Every other case, including unknown send
		// types, goes to the app listener and then to a system notification.
		if (SENDTYPE_ANYTIME.equals(message.getSendType())) {
			if (CardiPushAndroidAgent.get().getAgent() != null) {
				if (CardiPushAndroidAgent.get().isOnForeground()) {
					Intent intent = new Intent(this,
							CardiPushNotificationActivity.class);
					intent.putExtra("message", message);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					notificationSent = true;
				}
			}
		} else if (SENDTYPE_HORSAPP.equals(message.getSendType())) {
			if (CardiPushAndroidAgent.get().isOnForeground()) {
				Log.i(TAG, "Reception d'un message hors app '"
						+ message.getShortTitle()
						+ "' mais l'appli est demaree. Drop.");
				// Marking it as sent is what drops it: neither the listener nor a system
				// notification runs.
				notificationSent = true;
			}
		}

		if (!notificationSent) {
			// The app's listener is called directly, bypassing the agent's fallback that would
			// open the notification activity.
			CardiPushListener app = CardiPushAndroidAgent.get().getAppListener();
			if (app != null) {
				if (app.onMessage(CardiPushAndroidAgent.get().getAgent(),
						message)) {
					Log.i(TAG, "Le message '" + message.getShortTitle()
							+ "' a été traité par l'appli.");
					notificationSent = true;
				}
			}
		}
		if (!notificationSent) {
			CardiPushNotificationUtils notif = new CardiPushNotificationUtils();
			notif.notify(this, message);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "GCMError received : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String payload = intent.getStringExtra("payload");

		if (payload == null) {
			Log.e(TAG, "Empty GCM Notification received !");
			return;
		}

		CardiPushMessage[] messages;
		try {
			// Before configure() has built the agent this throws, and the catch below drops the
			// payload.
			messages = CardiPushAndroidAgent.get().getAgent().getConfig()
					.getMessageParser().parseMessage(payload);

			if (messages == null || messages.length < 1) {
				Log.e(TAG, "Empty GCM Message receives ??? '" + payload
						+ "'. Dropped.");
				return;
			}
		} catch (Throwable e) {
			Log.e(TAG, "Error while parsing GCM message '" + payload
					+ "'. Dropped.", e);
			return;
		}

		// Only messages[0] is processed; further messages in the payload are ignored.
		try {
			// TODO : Que faire des autres messages ?
			this.onCardiPushMessage(context, messages[0]);
		} catch (Throwable e) {
			Log.e(TAG, "Error calling onCardiPushMessage with message '"
					+ payload + "'. Dropped.", e);
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "GCMService service has been registered. registrationId="
				+ registrationId);
		// Any failure, including a missing agent, is ignored, and the token is then not set.
		try {
			CardiPushAndroidAgent.get().getAgent()
					.setNativePushToken(registrationId);
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "GCMService has been unregistered");
	}

}
