// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android;

final class WebserviceMetrics {
    static WebserviceMetrics getInstance() {
        return new WebserviceMetrics();
    }

    void onWebserviceStarted(BatchWebservice ws) {
    }

    void onWebserviceFinished(BatchWebservice ws, boolean success) {
    }
}
