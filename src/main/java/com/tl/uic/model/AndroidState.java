/*
 * Holds the keyboard state that Android reports and writes it as a JSON object under
 * "keyboardState"; two instances are equal when their keyboard state strings match.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

/**
 * State that only Android reports: the keyboard.
 */
public class AndroidState implements Serializable {
    public String keyboardStateType;

    public final void setKeyboardStateType(String keyboardStateType) {
        this.keyboardStateType = keyboardStateType;
    }

    public final JSONObject getJSON() {
        JSONObject json = new JSONObject();
        // A null keyboard state leaves the key out, since org.json's put removes the mapping for a
        // null value; on an error the object built so far is returned.
        try {
            json.put("keyboardState", keyboardStateType);
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for AndroidState.");
        }
        return json;
    }

    @Override
    public final int hashCode() {
        // Null hashes to 0, matching equals, where two null states count as equal.
        return Objects.hashCode(keyboardStateType);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof AndroidState && Objects.equals(keyboardStateType, ((AndroidState) obj).keyboardStateType);
    }
}
