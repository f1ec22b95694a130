// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android;

final class WebserviceMonitor {
    static WebserviceMonitor getInstance() {
        return new WebserviceMonitor();
    }

    void onStart(ApiWebservice ws) {
    }

    void onFinish(ApiWebservice ws, boolean success) {
    }
}
