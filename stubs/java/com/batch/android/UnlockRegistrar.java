// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android;

import com.batch.android.event.Event;
import com.batch.android.parameters.ApplicationDescriptor;
import com.batch.android.parameters.Parameters;
import com.batch.android.query.result.CodeResult;
import com.batch.android.state.StateManager;

import java.util.List;

// Nothing is sent to a server.
public final class UnlockRegistrar {
    public static void register(StateManager sm, boolean fromPush, String extraData, boolean classic) {
    }

    public static void checkAutomaticUnlocks(StateManager sm, String pushToken) {
    }

    public static void unlockActions(StateManager sm, List<ApplicationDescriptor> actions) {
    }

    public static void unlockRewards(StateManager sm, String code, List<ApplicationDescriptor> rewards) {
    }

    public static Parameters create(StateManager sm, List<Event> events, CodeResult result) {
        return new Parameters();
    }
}
