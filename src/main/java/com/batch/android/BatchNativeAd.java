package com.batch.android;

import android.graphics.Bitmap;
import android.view.View;

import com.batch.android.annotation.KeepAnnotation;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * FLAG_NO_COVER is a bit value for the flags argument of Batch.Ads.loadNativeAd, so it can be
 * OR-ed with other flags.
 */
@Deprecated
@KeepAnnotation
public final class BatchNativeAd {
    /**
     * Do not load the cover
     */
    public static final int FLAG_NO_COVER = 0x1;

    /**
     * The state of an ad
     */
    @KeepAnnotation
    public enum State {
        /**
         * The initial state
         */
        NOT_LOADED,

        /**
         * Loading state
         */
        LOADING,

        /**
         * The ad is ready
         */
        READY,

        /**
         * The load failed
         */
        LOAD_FAILED,

        /**
         * The ad has expired
         */
        EXPIRED
    }

    private String title, body;
    private boolean hasStarRating;
    private double starRating;
    private String callToAction;
    private String iconPath, coverPath;
    private Bitmap iconImage, coverImage;
    private String placementReference;

    private long lastLoadTime = 0;
    private long expirationTime;

    private AtomicBoolean isExpired = new AtomicBoolean(false);

    private State state = State.NOT_LOADED;
    /**
     * Each instance gets its own random id, so two ads for the same placement still differ by
     * _getId().
     */
    private UUID id = UUID.randomUUID();

    /**
     * Creates a native ad with a specific placement id
     *
     * @param placementReference    the placement id
     * @throws NullPointerException if the placement is null
     */
    public BatchNativeAd(String placementReference) {
        // The placement is required. A null placement throws before any field is set.
        if (placementReference == null) {
            throw new NullPointerException("placementId is null");
        }

        this.placementReference = placementReference;
    }

    /**
     * Return the ad title, or null if the ad is not ready.
     * @return A String or null
     */
    public String getTitle() {
        return title;
    }

    /**
     * Return the ad body, or null if the ad is not ready.
     * @return A String or null
     */
    public String getBody() {
        return body;
    }

    /**
     * Get the ad's star rating.
     * @return The ad's star rating
     */
    public double getStarRating() {
        // Read this together with hasStarRating(): the value only means something when that
        // returns true.
        return starRating;
    }

    /**
     * True if the ad has a star rating
     * @return true if valid
     */
    public boolean hasStarRating() {
        return hasStarRating;
    }

    /**
     * Get the ad call to action
     * @return the call to action or null if the ad is not ready
     */
    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Returns the ad's icon
     * @return the icon
     */
    public Bitmap getIconImage() {
        return iconImage;
    }

    public String getIconPath() {
        return iconPath;
    }

    /**
     * Returns the ad's image cover
     *
     * @return the cover image if it has a cover
     */
    public Bitmap getCoverImage() {
        return coverImage;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /**
     * Get the placement reference passed in the constructor
     * @return The placement reference
     */
    public String getPlacementReference() {
        return placementReference;
    }

    private boolean isExpired() {
        return false;
    }

    /**
     * Get the current ad state
     * @return The current state
     */
    public State getState() {
        return State.NOT_LOADED;
    }

    public void _setState(State state) {
        this.state = state;
    }

    /**
     * Register the view for ad interactions
     *
     * @param view the view to setup for Batch ad interactions.
     */
    public void registerView(View view) {

    }

    /**
     * Perform the click action defined for the ad.
     */
    public void performClickAction() {

    }

    /**
     * Stop tracking the view
     */
    public void unregisterView() {

    }

    /**
     * Return ID
     * @return
     */
    public UUID _getId() {
        return id;
    }
}
