package com.tl.uic.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives each target id a short map id, the same for the same id while the app runs.
 */
public final class AppendMapUtil {
    public static final Map<String, String> mapIds = new ConcurrentHashMap<>();

    private AppendMapUtil() {
    }

    /**
     * The id's map id, appended to the map on first use; null for a null id.
     */
    public static String getMapId(String id) {
        if (id == null) {
            return null;
        }
        // The lock makes get, size and put one step. Without it, two new ids could both read size
        // n and get the same map id.
        synchronized (mapIds) {
            String mapId = mapIds.get(id);
            if (mapId == null) {
                // Map ids are numbered from 1 in order of first use, so the third new id gets "3".
                mapId = String.valueOf(mapIds.size() + 1);
                mapIds.put(id, mapId);
            }
            return mapId;
        }
    }
}
