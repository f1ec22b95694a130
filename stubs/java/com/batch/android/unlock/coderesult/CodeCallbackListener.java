// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.unlock.coderesult;

import com.batch.android.CodeErrorInfo;
import com.batch.android.FailReason;

public interface CodeCallbackListener {
    void onSuccess(CodeCallbackResult result);

    void onFailure(String code, FailReason reason, CodeErrorInfo info);
}
