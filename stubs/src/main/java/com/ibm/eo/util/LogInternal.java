/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.util;

import android.util.Log;

/**
 * The core's internal log, written to android.util.Log.
 */
public final class LogInternal {
    public static final String TAG = "EOCore";

    private LogInternal() {
    }

    public static void log(String message) {
        log(message, Log.DEBUG);
    }

    /**
     * @param level an android.util.Log priority, e.g. Log.DEBUG (3) or Log.INFO (4)
     */
    public static void log(String message, int level) {
        Log.println(level, TAG, String.valueOf(message));
    }

    public static void logException(String moduleName, Throwable throwable) {
        logException(moduleName, throwable, null);
    }

    public static void logException(String moduleName, Throwable throwable, String message) {
        Log.e(TAG, moduleName + ": " + (message == null ? String.valueOf(throwable) : message), throwable);
    }
}
