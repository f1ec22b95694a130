// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.module;

import java.util.Map;

// Events are not sent anywhere.
public final class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String name) {
    }

    public void trackEvent(String name, Long timestamp) {
    }

    public void trackEvent(String name, Map<String, ?> parameters) {
    }
}
