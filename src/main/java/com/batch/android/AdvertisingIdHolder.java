package com.batch.android;

import android.content.Context;

import com.batch.android.parameters.GooglePlayServicesHelper;
import com.batch.android.parameters.Logger;
import com.batch.android.parameters.SystemHelper;

/* Advertising id holder */
public final class AdvertisingIdHolder {

	/* Singleton instance */
	private static AdvertisingIdHolder instance;

	/* Values */
	private String fallbackId;
	private String advertisingId;
	private boolean limitAdTracking;

	/**
	 * Every path sets this to true: missing library, missing service, error or success.
	 * advertisingId stays null except on success.
	 */
	private boolean ready = false;

	/* Constructor */
	private AdvertisingIdHolder(Context aContext) {

		if (aContext == null) {
			throw new NullPointerException("Null context");
		}

		Context lContext = aContext.getApplicationContext();

		// Compute fallback id
		fallbackId = SystemHelper.getFallbackId(lContext);

		// Compute advertising id
		retrieveAdvertisingId(lContext);
	}

	/* Singleton Shared */
	public static AdvertisingIdHolder getInstance(Context aContext) {
		// Concurrent first calls create a single instance. aContext is used only on the first
		// call, and later calls ignore it.
		synchronized (AdvertisingIdHolder.class) {
			if (instance == null) {
				instance = new AdvertisingIdHolder(aContext);
			}
			return instance;
		}
	}

	/* Retrieve Advertising id using Google Play Services Task */
	private void retrieveAdvertisingId(Context aContext) {

		// Check lib presence
		if (GooglePlayServicesHelper.getLibVersion(aContext) == null) {
			// Missing lib, ready but no ADID.
			ready = true;
			return;
		}

		// Check service presence
		if (!GooglePlayServicesHelper.isAdvertisingIdAvailable(aContext)) {
			// Missing service, ready but no ADID.
			Logger.warning("GooglePlayServices Advertising ID seems to be unavailable.");
			ready = true;
			return;
		}

		// Retrieve ADID
		GooglePlayServicesHelper.retrieveAdvertisingId(aContext, new GooglePlayServicesHelper.AdvertisingIdListener() {

			@Override
			public void onError(Exception e) {
				Logger.error("Error while retreiving Advertising ID", e);
				// ready is set even on error, so the getters return null and false instead of
				// throwing.
				ready = true;
			}

			@Override
			public void onSuccess(String aId, boolean aLAD) {
				advertisingId = aId;
				limitAdTracking = aLAD;
				ready = true;
				Logger.debug("Advertising ID retrieved");
			}
		});
	}

	/* Reset shared */
	public static void reset() {
		// The next getInstance builds a new holder and retrieves both ids again.
		instance = null;
	}

	/** GETTERS * */

	/* Retrieve fallback id (stored local) */
	public String getFallbackId() {
		return fallbackId;
	}

	/* Is adid ready */
	public boolean isReady() {
		return ready;
	}

	/* Retrieve adid */
	public String getAdvertisingId() throws IllegalStateException {
		// This throws until one of the paths in retrieveAdvertisingId has set ready, so callers
		// should check isReady first.
		if (!ready) {
			throw new IllegalStateException("AdvertinsingID is not ready yet");
		}
		return advertisingId;
	}

	/* Is the user has limit add tracking enable. */
	public boolean isLimitAdTrackingEnabled() throws IllegalStateException {
		if (!ready) {
			throw new IllegalStateException("AdvertisingID is not ready yet");
		}
		return limitAdTracking;
	}
}
