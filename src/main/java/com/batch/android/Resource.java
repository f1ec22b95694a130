package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;

/**
 * Wraps a quantity of resource.
 *
 */
@KeepAnnotation
public class Resource extends Item
{
    ////////////////////////////////////

    private static final long serialVersionUID = 0x1L;
    /**
     * The quantity is not validated. Zero or negative values are stored and returned as given.
     */
    private int quantity;

    ////////////////////////////////////

    /**
     * Creates a new {@link Resource}.
     * @param reference The string reference of the resource.
     * @param bundleReference The reference of the bundle containing this resource. Might be null.
     * @param quantity The quantity.
     */
    public Resource(String reference, String bundleReference, int quantity)
    {
        super(reference, bundleReference);
        // The superclass rejects a null reference. bundleReference may be null.
        this.quantity = quantity;
    }

    ////////////////////////////////////

    /**
     * @return The quantity.
     */
    public int getQuantity()
    {
        return quantity;
    }
}
