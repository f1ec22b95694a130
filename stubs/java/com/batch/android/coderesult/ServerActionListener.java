// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.coderesult;

import com.batch.android.FailReason;
import com.batch.android.server.response.ServerActionResponse;

public interface ServerActionListener {
    void onResponse(ServerActionResponse response);

    void onError(FailReason reason);
}
