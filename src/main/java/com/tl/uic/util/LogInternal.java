package com.tl.uic.util;

import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;

/**
 * Class that is response to re-routing all Tealeaf exceptions to Eventoo
 * (client side internal logging for debugging)
 *
 * This class uses singleton thread safe
 */

public final class LogInternal {

    /**
     * Get the current instance of the LogInternal class
     */
    public static synchronized LogInternal getInstance() {
        if (instance == null)
            instance = new LogInternal();
        return instance;
    }

    public static volatile LogInternal instance;

    /**
     * will log tealeaf exception to EO and TL
     * @param e exception to log
     * @param message message logged with the exception
     * @return false if the Tealeaf library is disabled, true otherwise
     */
    public static Boolean logException(Throwable e, String message) {
        // While the library is disabled, nothing reaches either log and false is returned.
        if (!Tealeaf.isEnabled()) {
            com.ibm.eo.util.LogInternal.log("Tealeaf library is disabled.");

            return false;
        }
        // Logged first to the EO internal log under this module's name, then reported to Tealeaf
        // as a library error.
        com.ibm.eo.util.LogInternal.logException(TealeafEOLifecycleObject.getInstance().name(), e, message);// logs to eventoo
       //logs to tealeaf
       Tealeaf.logTLLibErrorException(e,message);

        return true;
    }
}
