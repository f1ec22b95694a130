package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;

/**
 * The Config class is used to start the Offers feature.
 * The API is based on the builder pattern.
 */
@KeepAnnotation
public final class Config
{
    /**
     * The key is stored as given, without a null or empty check.
     */
    protected String apiKey;
    /**
     * Both identifiers are allowed unless a setter turns them off.
     */
    protected boolean canUseAndroidId = true;
    protected boolean canUseAdvertisingId = true;
    /**
     * A null delegate means no logger has been set.
     */
    protected LoggerDelegate loggerDelegate = null;

    /**
     * Create a new <code>Config</code> with the given api key. 
     * 
     * @param apiKey the api key
     */
    public Config(String apiKey)
    {
        this.apiKey = apiKey;
    }

    /**
     * Set whether the Batch SDK can use the <code>advertisingId</code> for identifying this device.
     * 
     * @param canUseAdvertisingID <code>false</code> to disallow the use of the <code>advertisingId</code> as an identifier even if the field is present and valid.
     * 
     * @return <code>this</code> for method chaining.
     */
    public Config setCanUseAdvertisingID(boolean canUseAdvertisingID)
    {
        this.canUseAdvertisingId = canUseAdvertisingID;
        // Returning this allows chained setters. When a setter is called twice, the last call
        // wins.
        return this;
    }

    /**
     * Set whether the Batch SDK can use the Android ID for identifying this device.
     * 
     * @param canUseAndroidID <code>false</code> to disallow the use of the Android ID as an identifier even if the field is present and valid.
     * 
     * @return <code>this</code> for method chaining.
     */
    public Config setCanUseAndroidID(boolean canUseAndroidID)
    {
        this.canUseAndroidId = canUseAndroidID;
        return this;
    }

    /**
     * Set the delegate used for logging.
     * 
     * @param loggerDelegate delegate used for logging.
     * 
     * @return <code>this</code> for method chaining.
     */
    public Config setLoggerDelegate(LoggerDelegate loggerDelegate)
    {
        this.loggerDelegate = loggerDelegate;
        return this;
    }
}
