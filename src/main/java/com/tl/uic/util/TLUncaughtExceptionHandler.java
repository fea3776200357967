/*
 * Logs an uncaught exception and flushes all Tealeaf data, then passes the exception to the
 * handler that was the default when this object was built; setDefaultUncaughtExceptionHandler puts
 * that handler back.
 */
package com.tl.uic.util;

import com.tl.uic.Tealeaf;

public class TLUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public TLUncaughtExceptionHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Tealeaf.logException(throwable);
        Tealeaf.flushAll(true);
        defaultHandler.uncaughtException(thread, throwable);
    }

    public final void setDefaultUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }
}
