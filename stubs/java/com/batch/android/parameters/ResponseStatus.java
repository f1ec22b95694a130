// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.parameters;

public final class ResponseStatus {
    public static final CodeStatus SUCCESS = CodeStatus.SUCCESS;
    public static final CodeStatus CONDITIONAL = CodeStatus.CONDITIONAL;
    public static final CodeStatus INVALID = CodeStatus.INVALID;
    public static final CodeStatus ERROR = CodeStatus.ERROR;
}
