/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.util;

import java.util.Map;

/**
 * Releases what a message held.
 */
public final class GCUtil {
    private GCUtil() {
    }

    /**
     * Clears the map's entries; a null map is ignored.
     */
    public static void clean(Map map) {
        if (map != null) {
            map.clear();
        }
    }
}
