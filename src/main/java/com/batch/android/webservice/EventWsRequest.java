package com.batch.android.webservice;

import com.batch.android.UnlockRegistrar;
import com.batch.android.event.Event;
import com.batch.android.event.EventRequest;
import com.batch.android.parameters.Parameters;
import com.batch.android.query.result.CodeResult;
import com.batch.android.state.StateManager;

import java.util.List;

/**
 * Event request implementation to send Event to "WS" server
 */
public class EventWsRequest extends EventRequest
{
    /**
     * Name of the event sent when this request has finished
     **/
    private static final String FINISHED_EVENT = "ba_event_ws_finished";

    /**
     * Create a EventWsRequest
     *
     * @param sm             SDK StateManager
     * @param requestHandler handler {@link com.batch.android.event.EventRequest.Callback}
     */
    public EventWsRequest(StateManager sm, Callback requestHandler)
    {
        // Event request for the WS server that reuses the base EventRequest flow and supplies only
        // its own parameters and finish event name.
        super(sm, requestHandler);
    }

    @Override
    protected Parameters buildRequest(List<Event> events, CodeResult resultCode)
    {
        // The parameters come from UnlockRegistrar, built from the state manager, the pending
        // events and the result code.
        return UnlockRegistrar.create(stateManager, events, resultCode);
    }

    @Override
    protected String getEventName()
    {
        // Name of the event sent once this request has finished.
        return FINISHED_EVENT;
    }
}
