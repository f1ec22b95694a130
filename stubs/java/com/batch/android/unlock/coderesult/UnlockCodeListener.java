// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.unlock.coderesult;

import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;

public interface UnlockCodeListener {
    void onSuccess(UnlockCodeResult result);

    void onFailure(FailReason reason, CodeErrorInfo info);
}
