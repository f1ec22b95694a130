// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.unlock.coderesult;

import com.batch.android.FailReason;

public interface CallbackListener {
    void onSuccess(CallbackResult result);

    void onFailure(FailReason reason);
}
