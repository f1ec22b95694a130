// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.parameters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

// Push is not rebuilt: no activity is ever opened from a push.
public class PushActivityHelper {
    public PushActivityHelper(Intent intent) {
    }

    public PushActivityHelper(Activity activity) {
    }

    public String retrievePushToken(Context context) {
        return null;
    }

    public boolean isOpenedFromPush(Context context) {
        return false;
    }

    public String getPushTrackingData(Context context) {
        return null;
    }

    public PushPayload getPayload() {
        return null;
    }
}
