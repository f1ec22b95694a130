// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.unlock.coderesult;

import com.batch.android.FailReason;
import com.batch.android.coderesult.ValidationResult;

public interface ValidationListener {
    void onSuccess(ValidationResult result);

    void onError(FailReason reason, String code);
}
