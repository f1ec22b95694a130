package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;

/**
 * Interstitial creation asynchronous callbacks
 */
@Deprecated
@KeepAnnotation
public interface BatchInterstitialListener {
    /**
     * Called when the interstitial can be shown
     */
    void onInterstitialReady(String placement);

    /**
     * Called if the interstitial cannot be loaded
     */
    void onFailedToLoadInterstitial(String placement, BatchAdsError error);
}
