package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;
import com.batch.android.offers.model.OfferData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Describes a Batch Offer: a grouped list of {@link Resource} and {@link Feature} that could be applied to your app.
 * </p>
 *
 * <h2>Resource(s)</h2>
 * <p>
 * A {@link Resource} is a quantity of your <b>own</b> virtual currency.
 * You might ask yourself what to do with these resources. It's up to you to decide.
 * </p>
 *
 * <p>
 * However, if your virtual currency is used to purchase games items within your app, we'd suggest you not to distribute these items using the Offers SDK so you don't create anyway the risk of giving away items that same user already had, or by expiring some items held by a user when he redeems his offer code.
 * </p>
 * 
 * <h2>Feature(s)</h2>
 * <p>
 * A {@link Feature} is part of a list of features that you define.
 * Some of them might unlock a paywall for some part of your app (premium, removing ads) or unlock a specific area.
 * </p>
 */
@KeepAnnotation
public final class Offer implements Serializable
{
    ////////////////////////////////////////////

    private static final long serialVersionUID = 1L;
    private List<Feature> features;
    private List<Resource> resources;
    private List<String> bundleReferences;
    private OfferData offerData;

    ////////////////////////////////////////////

    /**
     * Creates a new Offer.
     */
    public Offer(OfferData offerData, List<Feature> features, List<Resource> ressources, List<String> bundles)
    {
        // The lists are built before the null check. Copying into fresh lists means later changes
        // to the caller's lists do not affect this offer, though the items themselves are shared.
        this.features = new ArrayList<Feature>();
        this.resources = new ArrayList<Resource>();
        this.bundleReferences = new ArrayList<String>();

        // offerData is required because getOfferReference and getOfferAdditionalParameters
        // dereference it without a check.
        if (offerData == null)
        {
            throw new NullPointerException("offerData==null");
        }
        this.offerData = offerData;

        // A null or empty argument leaves the list empty, so the list getters never return null.
        if (features != null && !features.isEmpty())
        {
            this.features.addAll(features);
        }

        if (ressources != null && !ressources.isEmpty())
        {
            this.resources.addAll(ressources);
        }

        if (bundles != null && !bundles.isEmpty())
        {
            this.bundleReferences.addAll(bundles);
        }
    }

    ////////////////////////////////////////////

    // Accéder à l'offre gérée par Batch
    protected OfferData getOfferData()
    {
        // In a final class, protected effectively gives package access only.
        return this.offerData;
    }

    public boolean containsFeature(String reference)
    {
        for (Feature item : features)
        {
            // The match is exact and case-sensitive. A null argument never matches, so the method
            // returns false.
            if (item.getReference().equals(reference))
            {
                return true;
            }
        }
        return false;
    }

    public boolean containsItem(String reference)
    {
        // Features are searched first. The resource search runs only when no feature matches.
        return this.containsFeature(reference) || this.containsResource(reference);
    }

    public boolean containsResource(String reference)
    {
        for (Resource item : resources)
        {
            if (item.getReference().equals(reference))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return The bundles, represented by their String identifier.
     */
    public List<String> getBundleReferences()
    {
        // A read-only view over the internal list, not a copy.
        return Collections.unmodifiableList(this.bundleReferences);
    }

    /**
     * @return The list of {@link Feature}, might be empty.
     */
    public List<Feature> getFeatures()
    {
        return Collections.unmodifiableList(this.features);
    }

    /**
     * @return A List containing the {@link Resource} and {@link Feature} items.
     * The list is provided for convenience and does not change the internal organization of the items in this offer.
     */
    public List<Item> getItems()
    {
        // Returns a new mutable list, so editing it leaves the offer unchanged. The capacity is
        // the total item count; all features come before all resources.
        List<Item> items = new ArrayList<Item>(resources.size() + features.size());
        items.addAll(features);
        items.addAll(resources);
        return items;
    }

    public Map<String, String> getOfferAdditionalParameters()
    {
        // This relies on offerData returning a non-null map, because Collections.unmodifiableMap
        // rejects null.
        return Collections.unmodifiableMap(this.offerData.getAdditionalParameters());
    }

    /**
     * Might be useful to track your offers.
     * 
     * @return the offer's reference
     */
    public String getOfferReference()
    {
        return this.offerData.getReference();
    }

    /**
     * @return The list of {@link Resource}, might be empty.
     */
    public List<Resource> getResources()
    {
        return Collections.unmodifiableList(this.resources);
    }

    /**
     * @return <code>true</code> if some bundles are associated to the Offer, <code>false</code> otherwise.
     */
    public boolean hasBundles()
    {
        return !this.bundleReferences.isEmpty();
    }

    /**
     * @return <code>true</code> if some features are associated to the Offer, <code>false</code> otherwise.
     */
    public boolean hasFeatures()
    {
        return !features.isEmpty();
    }

    /**
     * @return <code>true</code> if some resources are associated to the Offer, <code>false</code> otherwise.
     */
    public boolean hasResources()
    {
        return !resources.isEmpty();
    }
}
