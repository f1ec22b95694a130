package com.batch.android.parameters;

import android.content.Context;

import com.batch.android.Batch;

/**
 *  Manages the dev mode flag of the current API key
 */
public class DevKeyManager {

	private static final String prefix = "apikeydev_";
	
	private Context context;
	private static DevKeyManager instance;
	
	protected DevKeyManager(Context context) {
		if (context == null) {
			throw new NullPointerException("Null context");
		}
		this.context = context;
	}
	
	public static DevKeyManager getInstance(Context context) {
		synchronized (DevKeyManager.class) {
			
			if (instance == null) {
				// Uses the application context so the singleton does not hold on to a
				// shorter-lived context. Only the first call's context is kept.
				instance = new DevKeyManager(context.getApplicationContext());
			}
			return instance;
		}
	}
	
	/**
	 * Load the stored flag of an API key
	 * @param apiKey
	 * @return the stored flag, or null if none was stored
	 */
	private Boolean loadFlag(String apiKey) {
		ParameterStore store = ParameterStore.getInstance(context);

		String flagString = store.getParameter(prefixKey(apiKey));
		
		if (flagString == null) {
			return null;
		} else {
			// Any stored text other than "true" (case ignored) reads as false.
			return Boolean.valueOf(flagString);
		}
	}
	
	/**
	 * Store a flag indicating if the key is enabled or not
	 * @param apiKey
	 * @param enabled
	 */
	private void storeFlag(String apiKey, boolean enabled) {
		ParameterStore store = ParameterStore.getInstance(context);
		// Each API key gets its own entry, e.g. "apikeydev_" + key, so switching keys does not
		// reuse another key's flag.
		store.setParameter(prefixKey(apiKey), Boolean.toString(enabled), true);
	}
	
	/**
	 * Prefix a key
	 * @param key
	 * @return the prefixed key
	 */
	private static String prefixKey(String key) {
		return prefix + key;
	}
	
	/**
	 * Reset the instance
	 */
	public static void resetInstance() {
		// The next getInstance call builds a new instance with the context passed then.
		instance = null;
	}

	/**
	 *  Test that the key matches the dev pattern 
	 */
	private boolean matchesDevPattern(String apiKey) {
		ParameterStore store = ParameterStore.getInstance(context);
		String patternString = store.getParameter("app.key.devpattern");
		// String.matches needs the whole key to match the pattern, not just part of it.
		return apiKey.matches(patternString);
	}
	
	/**
	 * Set the dev mode
	 * @param devEnable
	 */
	protected void setDevMode(boolean devEnable) {
		String apiKey = getApiKey();
		if (apiKey == null) {
			throw new NullPointerException("Unable to retrieve API key");
		}
		storeFlag(apiKey, devEnable);
	}
	
	/**
	 * Check if the dev key is enabled
	 */
	public boolean isDevKeyEnabled() {
		String apiKey = getApiKey();
		if (apiKey == null) {
			throw new NullPointerException("Unable to retrieve API key");
		}
		// Check for stored flag
		Boolean storeFlag = loadFlag(apiKey);
		
		// A stored flag always wins over the pattern, even when it is false.
		if (storeFlag != null) {
			return storeFlag;
		} else {
			// Check for triggers
			return matchesDevPattern(apiKey);
		}
	}
	
	/**
	 * Get the API key
	 */
	protected String getApiKey()
	{
		return Batch.getAPIKey();
	}
}
