// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.coderesult;

import com.batch.android.FailReason;

public interface CodeResultListener {
    void onResult(ValidationResult result);

    void onError(FailReason reason, String code);
}
