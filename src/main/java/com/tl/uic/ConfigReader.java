/*
 * Checks whether a named boolean config item is enabled for the Tealeaf module in EOCore.
 */
package com.tl.uic;

import com.ibm.eo.EOCore;

public abstract class ConfigReader {

    public static boolean isConfigEnabled(String name) {
        return EOCore.getConfigItemBoolean(name, TealeafEOLifecycleObject.getInstance());
    }
}
