package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;

/**
 * Interface to listen to code redemption results
 */
@KeepAnnotation
public interface BatchCodeListener {
    /**
     * Called when a code succeeds. You get the code value and the rewarded item.
     *
     * @param code
     * @param offer
     */
    void onRedeemCodeSuccess(String code, Offer offer);

    /**
     * Called when a code failed.
     *
     * @param code
     * @param reason
     * @param info
     */
    void onRedeemCodeFailed(String code, FailReason reason, CodeErrorInfo info);
}
