package com.batch.android.coderesult;

import com.batch.android.CodeErrorInfo;
import com.batch.android.Offer;
import com.batch.android.parameters.ApplicationDescriptor;
import com.batch.android.parameters.CodeStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Validated code result
 */
public final class ValidationResult {

    /**
     * Validated code
     */
    public String code;

    /**
     * Status of code validation
     */
    public CodeStatus status;

    /**
     * List of rewards associated with this code
     * <p>
     * Can be empty
     */
    public List<ApplicationDescriptor> rewards = new ArrayList<>();

    /**
     * If the validated code should
     * unlock an offer. Can be null
     */
    public Offer offer;

    /**
     * List of offers attached with this code
     * <p>
     * Can be empty
     */
    public List<Offer> offers = new ArrayList<>();

    /**
     * List of actions attached with this code
     * <p>
     * Can be empty
     */
    public List<ApplicationDescriptor> actions = new ArrayList<>();

    /**
     * Offers to track
     */
    public List<Offer> offersToTrack = new ArrayList<>();

    /**
     * List of offers to add to runtime
     * <p>
     * Can be empty: the list will be processed in order
     * before {@link #actions} is processed
     */
    public List<Offer> runtimeOffers = new ArrayList<>();

    /**
     * Error information, passed along when the code fails
     */
    public CodeErrorInfo errorInfo;

    /**
     * Construct the code result
     *
     * @param code validated code
     */
    public ValidationResult(String code) {
        // Only the code is set here. status, offer and errorInfo stay null until filled in, and
        // every list starts empty rather than null, so the has* checks and the loops in
        // CodeResultHandler need no null test.
        this.code = code;
    }

    /**
     * Check if this result has rewards
     *
     * @return true has rewards
     */
    public boolean hasRewards() {
        return !rewards.isEmpty();
    }

    /**
     * Check if this result has actions
     *
     * @return true has actions
     */
    public boolean hasActions() {
        return !actions.isEmpty();
    }

    /**
     * Check if this result has a code
     *
     * @return true this result has a code
     */
    public boolean hasCode() {
        // A null code makes CodeResultHandler skip the success, failure and reward handling
        // entirely.
        return code != null;
    }
}
