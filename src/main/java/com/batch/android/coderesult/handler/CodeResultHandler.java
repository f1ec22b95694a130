/*
 * Routes a validation result to its effects in a fixed order. First it adds runtime offers to the
 * state manager and reports the tracked offers. Next it queues action unlocking on the state
 * manager and reports each attached offer as unlocked. Only then does it settle the code itself. A
 * successful code is reported with its offer, a conditional code with rewards unlocks those
 * rewards through the state manager, and any other outcome is reported as a failure. Errors that
 * arrive without a result are forwarded as failures whenever a code is known.
 */
package com.batch.android.coderesult.handler;

import com.batch.android.FailReason;
import com.batch.android.Offer;
import com.batch.android.UnlockRegistrar;
import com.batch.android.coderesult.CodeResultListener;
import com.batch.android.coderesult.ValidationResult;
import com.batch.android.module.UnlockModule;
import com.batch.android.parameters.CodeStatus;
import com.batch.android.state.StateManager;

/**
 * Handle a ValidationResult
 */
public final class CodeResultHandler implements CodeResultListener {
    /**
     * Set once in the constructor and never null, so onResult and the queued Runnables call it
     * without checks.
     */
    private StateManager runtimeManager;

    /**
     * Construct the result handler
     *
     * @param runtimeManager runtime manager
     */
    public CodeResultHandler(StateManager runtimeManager) {
        // Rejecting null here makes a missing manager fail at construction rather than later,
        // inside a callback or a queued task.
        if (runtimeManager == null) {
            throw new NullPointerException("runtimeManager==null");
        }
        this.runtimeManager = runtimeManager;
    }

    /**
     * Handle a ValidationResult
     *
     * @param validationResult {@link ValidationResult}
     */
    @Override
    public void onResult(final ValidationResult validationResult) {
        // Runtime Offers
        if (!validationResult.runtimeOffers.isEmpty()) {
            // The loop keeps list order, and it runs before any action task is queued, so the
            // offers are in place before actions are handed to the manager.
            for (Offer offer : validationResult.runtimeOffers) {
                runtimeManager.addOffer(offer);
            }
        }

        // Tracking
        if (!validationResult.offersToTrack.isEmpty()) {
            for (Offer offer : validationResult.offersToTrack) {
                // One report per list entry, so an offer listed twice is reported twice.
                UnlockModule.getInstance().onOfferUnlocked(offer);
            }
        }

        // Runtime Actions
        if (validationResult.hasActions()) {
            // Action unlocking is handed to runtimeManager.execute rather than run inline; the
            // Runnable reads validationResult.actions when it runs, which is why the parameter is
            // final.
            runtimeManager.execute(new Runnable() {
                @Override
                public void run() {
                    UnlockRegistrar.unlockActions(runtimeManager, validationResult.actions);
                }
            });
        }

        // Private offers / server rewards
        for (Offer offer : validationResult.offers) {
            // No emptiness guard is needed here, because looping over an empty list does nothing.
            UnlockModule.getInstance().onOfferUnlocked(offer);
        }

        // Code logic
        if (validationResult.hasCode()) {
            // With a null code none of the success or failure callbacks fire, whatever the status
            // is.
            if (validationResult.status != CodeStatus.SUCCESS) {
                // Only CONDITIONAL with at least one reward unlocks rewards; CONDITIONAL with an
                // empty reward list falls to the failure branch.
                if (validationResult.status == CodeStatus.CONDITIONAL && validationResult.hasRewards()) {
                    runtimeManager.execute(new Runnable() {
                        @Override
                        public void run() {
                            UnlockRegistrar.unlockRewards(runtimeManager, validationResult.code, validationResult.rewards);
                        }
                    });
                } else {
                    // For example, INVALID maps to INVALID_CODE, while any other non-success
                    // status, including a null status or CONDITIONAL without rewards, maps to
                    // UNEXPECTED_ERROR.
                    UnlockModule.getInstance().onCodeFailed(validationResult.code, validationResult.status == CodeStatus.INVALID ? FailReason.INVALID_CODE : FailReason.UNEXPECTED_ERROR, validationResult.errorInfo);
                }

            } else {
                // Code success
                UnlockModule.getInstance().onCodeSucceeded(validationResult.code, validationResult.offer);
            }
        }
    }

    /**
     * Handle a validation error
     *
     * @param reason {@link FailReason}
     * @param code   failed code
     */
    @Override
    public void onError(FailReason reason, String code) {
        // A failure without a code is dropped; when one is present, errorInfo is passed as null
        // because only a reason is available.
        if (code == null) {
            return;
        }
        UnlockModule.getInstance().onCodeFailed(code, reason, null);
    }
}
