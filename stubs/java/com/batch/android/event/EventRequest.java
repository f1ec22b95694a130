// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.event;

import com.batch.android.parameters.Parameters;
import com.batch.android.query.result.CodeResult;
import com.batch.android.state.StateManager;

import java.util.List;

public abstract class EventRequest {
    public interface Callback {
    }

    protected final StateManager stateManager;

    public EventRequest(StateManager stateManager, Callback callback) {
        this.stateManager = stateManager;
    }

    protected abstract Parameters buildRequest(List<Event> events, CodeResult resultCode);

    protected abstract String getEventName();
}
