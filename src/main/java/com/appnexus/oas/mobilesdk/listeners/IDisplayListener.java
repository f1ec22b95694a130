package com.appnexus.oas.mobilesdk.listeners;

import android.view.View;

/**
 * The Display listener is used for notifying the creative view that ad view is ready to display
 *
 */
public interface IDisplayListener {
    /**
     * Called with the ad view and whether it has loaded.
     */
    void isReadyToDisplay(View adView, boolean isLoaded);
}
