// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android;

public enum FailReason {
    NETWORK_ERROR, INVALID_API_KEY, DEACTIVATED_API_KEY, INVALID_CODE, MISMATCH_CONDITIONS, UNEXPECTED_ERROR
}
