// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.state;

public interface StateTransitionHandler {
    SdkState handleTransition(SdkState state);

    default SdkState nextState(SdkState state) {
        return handleTransition(state);
    }
}
