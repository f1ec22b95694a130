// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.parameters;

import android.util.Log;

import com.batch.android.LoggerDelegate;

public final class Logger {
    private static final String TAG = "Batch";

    public static LoggerDelegate loggerDelegate;

    public static void verbose(boolean internal, String msg) {
        Log.v(TAG, msg);
        if (loggerDelegate != null) {
            loggerDelegate.verbose(TAG, msg, null);
        }
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
        if (loggerDelegate != null) {
            loggerDelegate.debug(TAG, msg, null);
        }
    }

    public static void info(boolean internal, String msg) {
        Log.i(TAG, msg);
        if (loggerDelegate != null) {
            loggerDelegate.info(TAG, msg, null);
        }
    }

    public static void warning(String msg) {
        warning(msg, null);
    }

    public static void warning(String msg, Throwable t) {
        Log.w(TAG, msg, t);
        if (loggerDelegate != null) {
            loggerDelegate.warn(TAG, msg, t);
        }
    }

    public static void error(boolean internal, String msg) {
        error(msg, null);
    }

    public static void error(String msg) {
        error(msg, null);
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, msg, t);
        if (loggerDelegate != null) {
            loggerDelegate.error(TAG, msg, t);
        }
    }

    public static void check(boolean condition, String msg) {
        if (!condition) {
            error(msg);
        }
    }
}
