/*
 * Sends tracking pings. Each usable URL in a list becomes a GET transaction that carries the
 * device user agent. That transaction goes to a new XHttpConnectionManager together with the slot
 * configuration stored at construction.
 */
package com.appnexus.oas.mobilesdk.tracker;

import android.content.Context;

import com.appnexus.oas.mobilesdk.communicator.XHttpConnectionManager;
import com.appnexus.oas.mobilesdk.communicator.XTransaction;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.util.List;

public class XAdTracker {
    //Class Variables.
    private String TAG = this.getClass().getSimpleName();

    /**
     * Slot configuration handed to sendRequest with every ping made by trackURL.
     */
    XAdSlotConfiguration xAdSlotConfiguration;

    public XAdTracker(XAdSlotConfiguration xAdSlotConfiguration) {
        this.xAdSlotConfiguration = xAdSlotConfiguration;
    }

    public void pingOnBackgroundThread(final List<String> trackings, final Context context) {
        // Ping every non-blank tracking URL.
        if (trackings != null) {
            for (String tracker : trackings) {
                if (tracker != null && tracker.trim().length() > 0) {
                    XLogUtil.v(TAG, "Tracking URL: " + tracker);
                    trackURL(tracker, context);
                }
            }
        }
    }

    /**
     * Track the url.
     *
     * @param theURL
     * @param context
     */
    public void trackURL(String theURL, Context context) {

        // Builds a GET transaction for the URL with the user agent taken from XUtility; the other
        // constructor arguments are fixed values.
        XTransaction xTransaction = new XTransaction(0, "GET", null, theURL, null, 3, -1, null, XUtility.getUserAgent(context), null, null);
        // A new connection manager is created for each URL; this class holds none between pings.
        new XHttpConnectionManager(context).sendRequest(xTransaction, xAdSlotConfiguration);
    }
}
