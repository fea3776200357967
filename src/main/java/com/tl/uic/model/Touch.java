/*
 * Models one touch point of a gesture: its time and raw screen position, taken from TouchPosition,
 * and the GestureControl under it. The point is written flat as time, x and y, with the control
 * nested.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One point of a gesture and the control under it.
 */
public class Touch extends ModelBase implements Serializable {
    public TouchPosition touchPosition;
    public GestureControl control;

    public Touch(TouchPosition touchPosition, GestureControl control) {
        this.touchPosition = touchPosition;
        this.control = control;
    }

    /**
     * {"time":..,"x":..,"y":..,"control":{..}}
     */
    @Override
    public final JSONObject getJSON() {
        // touchPosition is read without a null check, so this is meant to be called before
        // clean(), which nulls it.
        JSONObject json = new JSONObject();
        try {
            json.put("time", touchPosition.time);
            json.put("x", touchPosition.x);
            json.put("y", touchPosition.y);
            json.put("control", control == null ? null : control.getJSON());
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for Touch.");
        }
        return json;
    }

    /**
     * Cleans the nested control before letting go of it, so that its own references are dropped as
     * well.
     */
    @Override
    public final Boolean clean() {
        if (control != null) {
            control.clean();
        }
        control = null;
        touchPosition = null;
        return true;
    }
}
