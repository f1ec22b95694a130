package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;

/**
 * Describes a {@link Feature} that could be used in your app.
 * A {@link Feature} has a <code>reference</code>: you might use this string to identify the {@link Feature} unlocked by the incoming Offer. 
 *
 */
@KeepAnnotation
public final class Feature extends Item
{
    ////////////////////////////////////

    private static final long serialVersionUID = 0x1L;
    private String value;
    private long ttl = 0L;

    ////////////////////////////////////

    // Constructors d'instance

    /**
     * Creates a new {@link Feature}.
     * @param reference The string reference, unique for each distinct {@link Feature}.
     * @param bundleReference The reference of the bundle containing this feature. Might be null.
     * @param value The value. Might be null.
     */
    public Feature(String reference, String bundleReference, String value)
    {
        // A ttl of 0 makes the feature lifetime, as isLifetime treats zero and below that way.
        this(reference, bundleReference, value, 0L);
    }

    /**
     * Creates a new {@link Feature}.
     * @param reference The string reference, unique for each distinct {@link Feature}.
     * @param bundleReference The reference of the bundle containing this feature. Might be null.
     * @param value The value. Might be null.
     * @param ttl Time To Live. Might be zero.
     */
    public Feature(String reference, String bundleReference, String value, long ttl)
    {
        // The superclass rejects a null reference with a NullPointerException.
        super(reference, bundleReference);
        this.value = value;
        this.ttl = ttl;
    }

    ////////////////////////////////////

    /**
     * Time To Live. A value less than or equal to zero means "lifetime".
     * @return The Time To Live.
     */
    public long getTTL()
    {
        return ttl;
    }

    /**
     * @return The value. Might be null.
     */
    public String getValue()
    {
        return value;
    }

    public boolean hasValue()
    {
        // Only null counts as no value. An empty string still returns true.
        return this.value != null;
    }

    /**
     * Helps to know if this feature has a Time To Live or is sets to lifetime.
     * @return true, if feature has lifetime (ttl is 0 or less), false otherwise.
     */
    public boolean isLifetime()
    {
        // Zero and negative values both mean lifetime. For example, ttl -5 and 0 return true,
        // while ttl 1 returns false.
        return this.ttl <= 0;
    }
}
