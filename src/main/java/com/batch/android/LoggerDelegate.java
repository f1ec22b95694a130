package com.batch.android;

import com.batch.android.annotation.KeepAnnotation;

/**
 * One method per android.util.Log level, each taking the same three arguments. An implementation
 * must provide all five.
 */
@KeepAnnotation
public interface LoggerDelegate
{
    /**
      * android.util.Log.VERBOSE equivalent
      * @param tag Correspond the SDK name
      * @param message Log message
      * @param thr Exception
      */
    void verbose(String tag, String message, Throwable thr);

    /**
      * android.util.Log.DEBUG equivalent
      * @param tag Correspond the SDK name
      * @param message Log message
      * @param thr Exception
      */
    void debug(String tag, String message, Throwable thr);

    /**
      * android.util.Log.INFO equivalent
      * @param tag Correspond the SDK name
      * @param message Log message
      * @param thr Exception
      */
    void info(String tag, String message, Throwable thr);

    /**
      * android.util.Log.WARN equivalent
      * @param tag Correspond the SDK name
      * @param message Log message
      * @param thr Exception
      */
    void warn(String tag, String message, Throwable thr);

    /**
      * android.util.Log.ERROR equivalent
      * @param tag Correspond the SDK name
      * @param message Log message
      * @param thr Exception
      */
    void error(String tag, String message, Throwable thr);
}
