// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.module;

import com.batch.android.BatchCodeListener;
import com.batch.android.BatchRestoreListener;
import com.batch.android.BatchURLListener;
import com.batch.android.BatchUnlockListener;
import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;
import com.batch.android.Offer;

// No server is reached: a code to redeem fails with NETWORK_ERROR.
public final class UnlockModule {
    private static final UnlockModule INSTANCE = new UnlockModule();

    public static UnlockModule getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }

    public void redeemCode(String code, BatchCodeListener listener) {
        if (listener != null) {
            listener.onRedeemCodeFailed(code, FailReason.NETWORK_ERROR, null);
        }
    }

    public void restore(BatchRestoreListener listener) {
    }

    public void setUnlockListener(BatchUnlockListener listener) {
    }

    public void setURLListener(BatchURLListener listener) {
    }

    public void setPushToken(String token) {
    }

    public void onCodeFailed(String code, FailReason reason, CodeErrorInfo info) {
    }

    public void onCodeSucceeded(String code, Offer offer) {
    }

    public void onOfferUnlocked(Offer offer) {
    }
}
