/*
 * Holds one process-wide push agent for an Android app and ties it to the app's foreground state
 * and to network connectivity. configure() checks the config, fills in default storage and
 * transport, registers a connectivity receiver and builds the inner agent. A daemon thread then
 * fetches or requests a GCM registration id, hands it to the agent, and only then marks the
 * instance initialised. Foreground and background calls start or stop the inner agent. A
 * foreground call made before initialisation is remembered and replayed by that thread. The inner
 * agent replaces the config's listener with itself, forwards callbacks to the app's listener, and
 * falls back to launching activities.
 */
package com.daldalor.cardipush.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.daldalor.cardipush.client.CardiPushAgent;
import com.daldalor.cardipush.client.CardiPushListener;
import com.daldalor.cardipush.client.CardiPushMessage;
import com.daldalor.cardipush.client.impl.android.CardiPushAndroidStorage;
import com.daldalor.cardipush.client.impl.android.CardiPushAndroidTransport;
import com.daldalor.cardipush.client.impl.base.CardiPushBaseAgent;
import com.google.android.gcm.GCMRegistrar;

import java.net.URISyntaxException;

public class CardiPushAndroidAgent {

	private static final String TAG = "CardiPushAndroidAgent";

	private static CardiPushAndroidAgent instance = new CardiPushAndroidAgent();

	/**
	 * Set by setApplicationIsOnForeground once the start attempt does not throw, and cleared on
	 * background; volatile because other threads read it through isOnForeground().
	 */
	private volatile boolean onForeground;
	/**
	 * Records a foreground request that arrived before initialisation finished; it is read under
	 * the instance lock by the init thread and cleared by a background call.
	 */
	private boolean shouldBeStartedAfterCreation = false;

	private CardiPushAndroidAgentImpl agent = null;
	/**
	 * Becomes true at the end of the init thread, after the push token has been handed over, not
	 * when configure() returns.
	 */
	private volatile boolean initialised = false;

	private ConnectivityManager connectivityManager;

	/**
	 * Stays null or empty when the device must register first; the id then arrives later through
	 * CardiPushGCMService.onRegistered.
	 */
	private String gcmRegistrationId = null;

	/**
	 * Guard for the public delegating methods: they throw IllegalStateException until the init
	 * thread has finished, even after configure() has returned.
	 */
	private void checkInitialised() {
		if (!initialised) {
			throw new IllegalStateException("Call to "
					+ CardiPushAndroidAgent.class.getSimpleName()
					+ ".configure() has not be done yet.");
		}
	}

	/**
	 * Rejects null or whitespace-only values, e.g. a baseUrl of "  " has length 0 after trim().
	 * The exception leaves configure() before any receiver or agent is created.
	 */
	private void checkNonNull(String name, String value)
			throws IllegalAccessException {
		if (value == null || value.trim().length() == 0) {
			throw new IllegalAccessException(name + " : null");
		}
	}

	public static CardiPushAndroidAgent get() {
		return instance;
	}

	/**
	 * Only acts while in the foreground: it starts the agent when a network is up and stops it
	 * when none is. Failures are only logged.
	 */
	private void handleConnectivityEvent() {
		if (isOnForeground()) {
			try {
				if (isConnected()) {
					agent.start();
				} else {
					agent.stop();
				}
			} catch (Throwable e) {
				Log.e(TAG, "Unable to start agent", e);
			}
		}
	}

	/**
	 * A missing ConnectivityManager counts as connected; otherwise an active network that reports
	 * isConnected() is required.
	 */
	private boolean isConnected() {
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
				return false;
			}
		}
		return true;
	}

	public CardiPushAndroidAgent() {
		onForeground = false;
	}

	public void configure(final Context context,
			final CardiPushAndroidConfig config) throws Exception {
		synchronized (this) {
			if (initialised) {
				throw new Exception(CardiPushAndroidAgent.class.getSimpleName()
						+ " already initialised !");
			}
			final Context appContext = context.getApplicationContext();

			checkNonNull("applicationId", config.getApplicationId());
			checkNonNull("baseUrl", config.getBaseUrl());
			checkNonNull("appName", config.getAppName());
			checkNonNull("appVersion", config.getAppVersion());

			// A missing GCM project id only logs a warning; the init thread then skips
			// registration and no native push token is set.
			if (config.getGcmProjectId() == null)
				Log.w(TAG,
						"No gcmProjectId provided. HorsApp notifications won't be available.");
			if (config.getStorage() == null) {
				config.setStorage(new CardiPushAndroidStorage(context));
			}

			// The default transport gets an identifier built as appName/appVersion, e.g.
			// "MyApp/1.2", plus the configured request timeout.
			if (config.getTransport() == null) {
				config.setTransport(new CardiPushAndroidTransport(config
						.getAppName() + "/" + config.getAppVersion(), config
						.getRequestsTimeout()));
			}

			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Each connectivity broadcast goes to handleConnectivityEvent, which ignores it until
			// a foreground call has set onForeground.
			appContext.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleConnectivityEvent();
				}
			}, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

			// Building the agent swaps the config's listener for the agent itself, so defaults and
			// the listener must be set before this line.
			agent = new CardiPushAndroidAgentImpl(appContext, config);

			Thread initThread = new Thread() {
				public void run() {
					if (gcmRegistrationId == null
							&& config.getGcmProjectId() != null) {
						gcmRegistrationId = GCMRegistrar
								.getRegistrationId(appContext);
						// An empty stored id means the device is not registered yet. register()
						// only requests one, and the new id is delivered asynchronously to the GCM
						// service.
						if (gcmRegistrationId == null
								|| gcmRegistrationId.equals("")) {
							GCMRegistrar.register(appContext,
									config.getGcmProjectId());
						}
					}
					if ((gcmRegistrationId != null)
							&& (!gcmRegistrationId.equals(""))) {
						agent.setNativePushToken(gcmRegistrationId);
					}

					// Both values are read together under the lock. A racing foreground call
					// either sees initialised and starts the agent itself, or sets the flag before
					// it is read here.
					boolean startNow;
					synchronized (CardiPushAndroidAgent.this) {
						initialised = true;
						startNow = shouldBeStartedAfterCreation;
					}
					if (startNow) {
						setApplicationIsOnForeground();
					}
				}
			};
			initThread.setDaemon(true);
			initThread.setName("CardiPush android init thread");
			initThread.start();
		}

	}

	protected CardiPushAndroidAgentImpl getAgent() {
		return agent;
	}

	protected CardiPushListener getAppListener() {
		return agent.previousListener;
	}

	/**
	 * True only when the agent exists and a foreground call has got past its start attempt; a
	 * deferred foreground request still reports false.
	 */
	public boolean isOnForeground() {
		if (agent != null) {
			if (onForeground) {
				return true;
			}
		}
		return false;
	}

	public void resumeDelivering() {
		checkInitialised();
		agent.resumeDelivering();
	}

	public void sendAppInfo(String userId, String activityName) {
		checkInitialised();
		agent.setAppInfo(userId, activityName);
	}

	/**
	 * The flags are cleared before the initialisation check, so an early background call cancels a
	 * deferred start and then throws IllegalStateException.
	 */
	public void setApplicationIsOnBackground() {
		onForeground = false;
		synchronized (this) {
			shouldBeStartedAfterCreation = false;
		}
		checkInitialised();
		if (agent == null) {
			shouldBeStartedAfterCreation = false;
		} else {
			agent.stop();
		}
	}

	/**
	 * Before initialisation the call is only recorded. Afterwards the agent starts only if a
	 * network is up, but onForeground is set either way, so a later connectivity event can start
	 * it. If start() throws, onForeground stays false.
	 */
	public void setApplicationIsOnForeground() {
		synchronized (this) {
			if (!initialised) {
				shouldBeStartedAfterCreation = true;
				return;
			}
		}
		if (agent == null) {
			shouldBeStartedAfterCreation = true;
		} else {
			try {
				if (isConnected()) {
					agent.start();
				}
				onForeground = true;
			} catch (Throwable e) {
				Log.e(TAG, "Unable to start agent", e);
			}
		}
	}

	public void suspendDelivering() {
		checkInitialised();
		agent.suspendDelivering();
	}

	/**
	 * Base agent that is also its own listener: each callback goes first to the app's listener,
	 * and message and action callbacks fall back to Android activities.
	 */
	protected static class CardiPushAndroidAgentImpl extends
			CardiPushBaseAgent implements CardiPushListener {

		private Context context;
		/**
		 * The app's own listener, captured before the constructor overwrites it in the config; may
		 * be null.
		 */
		private CardiPushListener previousListener;

		public CardiPushAndroidAgentImpl(Context context,
				CardiPushAndroidConfig config) {
			super(config);
			this.context = context;
			previousListener = config.getListener();
			config.setListener(this);
		}

		@Override
		protected void logError(String log, Throwable ex) {
			Log.e(TAG, log, ex);
		}

		@Override
		protected void logInfo(String log) {
			Log.i(TAG, log);
		}

		/**
		 * Calls previously defined callback if exists. Otherwise, send the
		 * action to the system.
		 */
		@Override
		public boolean onAction(CardiPushAgent agent, CardiPushMessage message,
				String url) {
			// The activation is reported before the app listener is asked, so it is sent even when
			// the app handles the action.
			agent.sendActionActivation(message.getMessageId());
			if (previousListener != null) {
				if (previousListener.onAction(this, message, url)) {
					return true;
				}
			}
			try {
				// The URL is parsed as an intent URI. Clearing the component and selector and
				// adding the browsable category limits it to activities that accept browsable
				// links. NEW_TASK is needed because the context is not an activity.
				Intent intent = Intent.parseUri(url, 0);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			} catch (URISyntaxException e) {
				Log.e(TAG, "", e);
				return false;
			}
		}

		@Override
		public void onEvent(CardiPushAgent agent, int code, String message) {
			if (previousListener != null) {
				previousListener.onEvent(agent, code, message);
			}
		}

		/**
		 * Calls previously defined callback if exists. Otherwise, send the
		 * message to the system.
		 */
		@Override
		public boolean onMessage(CardiPushAgent agent, CardiPushMessage message) {
			// Unless the app listener takes the message, it is shown in
			// CardiPushNotificationActivity and delivery is suspended until that activity resumes
			// it, so this always returns true.
			if (previousListener != null
					&& previousListener.onMessage(agent, message)) {
				return true;
			}
			Intent i = new Intent(context, CardiPushNotificationActivity.class);
			i.putExtra("message", message);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			agent.suspendDelivering();
			return true;
		}

		@Override
		public void onRegistered(CardiPushAgent agent) {
			if (previousListener != null) {
				previousListener.onRegistered(agent);
			}
		}

	}

}
