/*
 * Models the event part of a message as a pair: the type inherited from ModelBase and the tlEvent
 * name. Both fields are written to JSON, compared by equals and hashed together.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

/**
 * The event of a message: the Android event type and the library's event name (tlEvent).
 */
public class EventInfo extends ModelBase implements Serializable {
    public String tlEvent;

    public final String getTlEvent() {
        return tlEvent;
    }

    public final void setTlEvent(String tlEvent) {
        this.tlEvent = tlEvent;
    }

    /**
     * Keys whose value is null are absent from the result, because org.json's put removes a key
     * when given null.
     */
    @Override
    public final JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", getType());
            json.put("tlEvent", getTlEvent());
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for EventInfo.");
        }
        return json;
    }

    /**
     * Resets both fields so that the instance holds no event. It always reports success.
     */
    @Override
    public final Boolean clean() {
        setType(null);
        tlEvent = null;
        return true;
    }

    @Override
    public final int hashCode() {
        return 31 * Objects.hashCode(getType()) + Objects.hashCode(tlEvent);
    }

    /**
     * The getClass check means an instance of a subclass never equals an EventInfo, even with the
     * same type and tlEvent.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EventInfo other = (EventInfo) obj;
        return Objects.equals(getType(), other.getType()) && Objects.equals(tlEvent, other.tlEvent);
    }
}
