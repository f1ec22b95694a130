// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.query;

public enum QueryType {
    CODE, CONDITIONAL, CONDITIONAL_CODE, RESTORE, UNLOCK_AUTO, VALIDATION
}
