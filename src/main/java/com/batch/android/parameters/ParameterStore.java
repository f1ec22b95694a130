package com.batch.android.parameters;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic Parameter Store
 */
public final class ParameterStore
{
    /**
     * BASE_URL embeds VERSION, so changing it changes the path of every webservice route below.
     */
    public static final String VERSION = "1.5.4";
    public static final int VERSION_CODE = 12;
    public static final String PACKAGE_NAME = "com.batch.android";

    public static final String BATCH_URL = "https://www.vendor.example/";

    // Store parameters - keys/values
    public static final String PLUGIN_VERSION_KEY = "batch.plugin.version";
    public static final String BRIDGE_VERSION_KEY = "batch.bridge.version";

    // Upload parameters - Base/boundaries and api route completion.
    private static final String BASE_URL = "https://ws.vendor.example/a/" + VERSION;

    public static final String STATS_URL = BASE_URL + "/st/%s";
    public static final String USER_URL = BASE_URL + "/ua/%s";
    /**
     * Takes two arguments, in the order of the two %s placeholders.
     */
    public static final String PUSH_PROFILE_URL = BASE_URL + "/p/%s/%s";
    public static final String ATTRIBUTES_URL = BASE_URL + "/a/%s";
    /**
     * Takes two arguments, like PUSH_PROFILE_URL.
     */
    public static final String APP_PUSH_URL = BASE_URL + "/ap/%s/%s";
    public static final String REPORT_URL = BASE_URL + "/r/%s";

    public static final String TRACKER_URL = BASE_URL + "/tr/%s";

    public static final String TRACK_URL = BASE_URL + "/t/%s";

    // Ad attribution URL
    public static final String ATTRIBUTION_SEND_URL = BASE_URL + "/ats/%s";
    public static final String ATTRIBUTION_CHECK_URL = BASE_URL + "/atc/%s";

    /*
     * Basic Defaults
     */

    private static Map<String, String> DEFAULTS = new HashMap<String, String>();

    /**
     * All defaults are strings, so callers parse numbers themselves. A value here only applies
     * when neither the cache nor persistent storage holds the key.
     */
    static
    {
        // Webservice cryptor types
        // ------------------------
        DEFAULTS.put("ws.start.readcryptor.type", "4");
        DEFAULTS.put("ws.start.postcryptor.type", "4");

        DEFAULTS.put("ws.code.readcryptor.type", "4");
        DEFAULTS.put("ws.code.postcryptor.type", "4");

        DEFAULTS.put("ws.unlock_auto.readcryptor.type", "4");
        DEFAULTS.put("ws.unlock_auto.postcryptor.type", "4");

        DEFAULTS.put("ws.callback.readcryptor.type", "4");
        DEFAULTS.put("ws.callback.postcryptor.type", "4");

        DEFAULTS.put("ws.codecallback.readcryptor.type", "4");
        DEFAULTS.put("ws.codecallback.postcryptor.type", "4");

        DEFAULTS.put("ws.restore.readcryptor.type", "4");
        DEFAULTS.put("ws.restore.postcryptor.type", "4");

        DEFAULTS.put("ws.tracker.readcryptor.type", "4");
        DEFAULTS.put("ws.tracker.postcryptor.type", "4");

        DEFAULTS.put("ws.tracker.retry", "0");

        DEFAULTS.put("ws.push.readcryptor.type", "4");
        DEFAULTS.put("ws.push.postcryptor.type", "4");

        DEFAULTS.put("ws.attrsend.readcryptor.type", "4");
        DEFAULTS.put("ws.attrsend.postcryptor.type", "4");

        DEFAULTS.put("ws.attrcheck.readcryptor.type", "4");
        DEFAULTS.put("ws.attrcheck.postcryptor.type", "4");

        // Tracker, webservice and executor settings
        // -----------------------------------------
        DEFAULTS.put("tracker.state", "2");

        // The delays are in milliseconds, so the initial delay must stay at or below
        // tracker.delay.max.
        DEFAULTS.put("tracker.delay.initial", "10000"); // 10 sec

        DEFAULTS.put("tracker.delay.max", "120000"); // 120 sec

        DEFAULTS.put("tracker.batch.quantity", "20");

        DEFAULTS.put("tracker.db.limit", "10000");

        DEFAULTS.put("ws.defaultconnectTimeout", "10000");
        DEFAULTS.put("ws.defaultreadTimeout", "10000");
        DEFAULTS.put("ws.defaultRetry", "2");

        DEFAULTS.put("app.executor.minpool", "0");
        DEFAULTS.put("app.executor.maxpool", "5");
        DEFAULTS.put("app.executor.threadttl", "1000");

        // Reg Patterns
        // ----------------
        // App dev recognition
        DEFAULTS.put("app.key.devpattern", "^DEV.+$");

        // Unlock code scheme
        DEFAULTS.put("app.scheme.codepattern", "^batch[A-Za-z0-9]{4,}://unlock/code/([^/\\?]+)");

        // App ids filtering
        DEFAULTS.put("app.ids.pattern", "lvl,pl,pid,dla,dre,dtz,osv,dty,brd,da,de,ntn,ntc,ssn,son,sop,sco,apv,apc,bid,di,i,aid,idv,cifa,mac1,mac5,acs,cus,lda,fda,did,sdk,brv,plv,s,nkd");
    }

    /**
     * These values are read only in their encoded form here.
     */
    protected static final String encodedValueOne = "Rkt2Qg==";
    protected static final String encodedValueTwo = "d2dIRA==";

    /**
     * Persisted keys carry this prefix, so "tracker.state" is stored as
     * "batch_parameter_tracker.state".
     */
    private static final String PREFS_KEY_PREFIX = "batch_parameter_";

    private static ParameterStore instance;
    protected Context appContext;

    // In-memory cache of parameters set at runtime
    private Map<String, String> cache;

    protected ParameterStore( Context applicationContext )
    {
        if ( applicationContext == null )
        {
            throw new NullPointerException( "Null applicationContext" );
        }

        // Holding the application context rather than the caller's context keeps the singleton
        // from outliving an Activity it was given.
        this.appContext = applicationContext.getApplicationContext();
        this.cache = new HashMap<String, String>();
    }

    /**
     * Only the first call's context is used. Later arguments are ignored until resetInstance()
     * clears the singleton.
     */
    public static ParameterStore getInstance( Context applicationContext )
    {
        synchronized ( ParameterStore.class )
        {
            if ( instance == null )
            {
                instance = new ParameterStore( applicationContext );
            }
            return instance;
        }
    }

    /**
     * A new instance starts with an empty cache, so values set without persist are dropped.
     */
    public static void resetInstance()
    {
        instance = null;
    }

    /**
     * Retrieve a parameter value.
     * <p>
     * The value can come from the cache, persistent storage or the defaults.
     * <p>
     * This method is thread safe.
     *
     * @param key
     *            Key of the parameter
     * @return A parameter value, null if none was found.
     */
    public String getParameter( String key )
    {
        if ( key == null )
        {
            throw new NullPointerException( "Null key" );
        }

        // The cache is checked first, so a value set without persist shadows the stored value and
        // the default.
        synchronized ( cache )
        {
            String cached = cache.get( key );

            if ( cached != null )
            {
                return cached;
            }
        }

        String value = StorageCleaner.getInstance( appContext ).get( PREFS_KEY_PREFIX + key );

        if ( value == null )
        {
            value = DEFAULTS.get( key );

            if ( value == null )
            {
                return null;
            }
        }

        return value;
    }

    /**
     * Retrieve a parameter, if not found or empty, fallback to the default provided value.
     * <p>
     * This method is thread safe.
     *
     * @param key
     *            Key of the value
     * @param def
     *            Default value
     * @return A non empty parameter value, or the provided default.
     */
    public String getParameterOrDefault( String key, String def )
    {
        String value = getParameter( key );
        // An empty string counts as missing and falls back to def.
        if ( value != null && value.length() != 0 )
        {
            return value;
        }

        return def;
    }

    /*
     * Setter
     */

    /**
     * Set a parameter value.
     * <p>
     * This method is thread safe.
     *
     * @param key
     *            Key of the parameter
     * @param value
     *            Value to set
     * @param persist
     *            If true, the value will also be written to persistent storage
     */
    public void setParameter( String key, String value, boolean persist )
    {
        if ( key == null )
        {
            throw new NullPointerException( "Null key" );
        }
        if ( value == null )
        {
            throw new NullPointerException( "Null value" );
        }

        synchronized ( cache )
        {
            // The cache is always updated, so the value is visible at once even when persist is
            // false.
            cache.put( key, value );
        }
        if ( persist )
        {
            StorageCleaner.getInstance( appContext ).put( PREFS_KEY_PREFIX + key, value );
        }
    }

    /**
     * Remove a value from the cache and from persistent storage.
     *
     * @param key
     *            Key of the parameter to remove
     */
    public void removeParameter( String key )
    {
        if ( key == null )
        {
            throw new NullPointerException( "Null key" );
        }

        synchronized ( cache )
        {
            cache.remove( key );
        }
        // Once the key is removed from both places, getParameter returns the DEFAULTS value again,
        // if there is one.
        StorageCleaner.getInstance( appContext ).remove( PREFS_KEY_PREFIX + key );
    }

}
