// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.state;

public interface StateChangeListener {
    void onStateChanged(SdkState state);
}
