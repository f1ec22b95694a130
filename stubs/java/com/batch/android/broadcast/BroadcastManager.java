// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

// Nothing sends the executor broadcast here (no executor is rebuilt), so nothing is registered.
public final class BroadcastManager {
    public static BroadcastManager getInstance(Context context) {
        return new BroadcastManager();
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
    }

    public void unregister(BroadcastReceiver receiver) {
    }
}
