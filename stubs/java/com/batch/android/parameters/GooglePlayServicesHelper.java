// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.parameters;

import android.content.Context;

// Google Play services are not on the class path: no advertising id.
public final class GooglePlayServicesHelper {
    public interface AdvertisingIdListener {
        void onSuccess(String id, boolean limitAdTracking);

        void onError(Exception e);
    }

    public static Integer getLibVersion(Context context) {
        return null;
    }

    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    public static void retrieveAdvertisingId(Context context, AdvertisingIdListener listener) {
        listener.onError(new UnsupportedOperationException("No Google Play services"));
    }
}
