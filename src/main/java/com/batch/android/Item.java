package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;

import java.io.Serializable;

/**
 * Base class for Feature and Resource wrappers.
 */
@KeepAnnotation
public abstract class Item implements Serializable
{
    ///////////////////////////////////

    private static final long serialVersionUID = 0x1L;

    ///////////////////////////////////

    // Les références d'un item sont des concepts applicatif :
    // Constantes String ou enum toString()
    private String reference;
    private String bundleReference;

    ///////////////////////////////////

    public Item(String reference, String bundleReference)
    {
        // The reference is required. Offer's contains methods call equals on it and would throw on
        // a null reference.
        if (reference == null)
        {
            throw new NullPointerException("reference==null");
        }

        this.reference = reference;
        this.bundleReference = bundleReference;
    }

    /**
     * @return The String reference of the incoming bundle if defined, <code>null</code> otherwise.
     */
    public String getBundleReference()
    {
        return bundleReference;
    }

    /**
     * @return Get the String reference.
     */
    public String getReference()
    {
        return reference;
    }

    /**
     * @return <code>true</code> if the item can be found in a bundle. Check {@link #getBundleReference()} for details.
     */
    public boolean isInBundle()
    {
        // Only null means the item is outside a bundle. An empty string still counts as in a
        // bundle.
        return bundleReference != null;
    }
}
