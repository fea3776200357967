/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the library's maps into JSON objects; null maps give null.
 */
public final class JsonUtil {
    private JsonUtil() {
    }

    public static JSONObject getHashValues(HashMap<String, Object> map) throws JSONException {
        if (map == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // JSON values and numbers go in as they are; anything else as its text
            if (value == null) {
                value = JSONObject.NULL;
            } else if (!(value instanceof JSONObject || value instanceof JSONArray || value instanceof Number
                    || value instanceof Boolean || value instanceof String)) {
                value = value.toString();
            }
            result.put(entry.getKey(), value);
        }
        return result;
    }

    public static JSONObject getStringHashValues(HashMap<String, String> map) throws JSONException {
        return map == null ? null : new JSONObject(map);
    }
}
