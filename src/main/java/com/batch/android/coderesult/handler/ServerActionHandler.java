/*
 * Turns a server action response into scheduling calls on the user module. OK needs nothing more,
 * RESEND schedules a resend, RECHECK schedules a recheck and BUMP applies a positive bump. Delays
 * from the response are clamped at zero. Any error, and any response that leaves the success flag
 * at 0, schedules a recheck after DEFAULT_DELAY.
 */
package com.batch.android.coderesult.handler;

import com.batch.android.FailReason;
import com.batch.android.coderesult.ServerActionListener;
import com.batch.android.module.UserModule;
import com.batch.android.server.response.ServerActionResponse;

public class ServerActionHandler implements ServerActionListener {
    /**
     * Used as the recheck delay after errors, after unhandled responses and after a RECHECK
     * without a delay.
     */
    private static final long DEFAULT_DELAY = 15000L;

    @Override
    public void onError(FailReason failReason) {
        UserModule.getInstance().scheduleRecheck(DEFAULT_DELAY);
    }

    @Override
    public void onResponse(ServerActionResponse response) {
        int succeed = 0;
        switch (response.getStatus()) {
            case OK:
                succeed = 1;
                break;
            case RESEND:
                Long delay = response.delay;
                // A missing or negative delay resends at once; for example, -500 becomes 0, unlike
                // RECHECK, where a missing delay becomes DEFAULT_DELAY.
                if (delay == null) {
                    delay = 0L;
                } else if (delay < 0L) {
                    delay = 0L;
                }
                UserModule.getInstance().scheduleResend(delay);
                succeed = 1;
                break;
            case RECHECK:
                Long recheckTime = response.delay;
                if (recheckTime == null) {
                    recheckTime = DEFAULT_DELAY;
                }

                if (recheckTime < 0L) {
                    recheckTime = 0L;
                }

                UserModule.getInstance().scheduleRecheck(recheckTime);
                succeed = 1;
                break;
            case BUMP:
                // A bump of 0 or below leaves succeed at 0, so control falls into default and the
                // check below schedules a recheck.
                if (response.bump > 0L) {
                    UserModule.getInstance().applyBump(response.bump);
                    succeed = 1;
                }
                default:
        }

        // Unhandled or invalid responses: check again later
        if (succeed == 0) {
            UserModule.getInstance().scheduleRecheck(DEFAULT_DELAY);
        }
    }
}
