// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.module;

import com.batch.android.json.JSONObject;

// User data is not sent anywhere.
public final class UserModule {
    private static final UserModule INSTANCE = new UserModule();

    public static UserModule getInstance() {
        return INSTANCE;
    }

    public static void printDebugInformation() {
    }

    public void trackEvent(String event, String label, JSONObject data) {
    }

    public void trackTransaction(double amount, JSONObject data) {
    }

    public void scheduleRecheck(long delay) {
    }

    public void scheduleResend(long delay) {
    }

    public void applyBump(long bump) {
    }
}
