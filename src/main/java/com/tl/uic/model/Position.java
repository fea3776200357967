/*
 * Holds a rectangle as x, y, width and height, together with optional relative coordinates, an
 * Android Rect and a label. getJSON always writes the four integers and adds "relXY" only when
 * both relative values are set. Only the four integers take part in equals, hashCode and clean;
 * rect, label and the relative values are ignored by all three.
 */
package com.tl.uic.model;

import android.graphics.Rect;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;

import org.json.JSONObject;

public class Position extends ModelBase implements Serializable {

    public int x;
    public int y;
    public int width;
    public int height;
    public double relX;
    public double relY;
    public Rect rect;
    public String label;

    /**
     * -1 marks the relative coordinates as unset, so getJSON omits relXY until both are given real
     * values.
     */
    public Position() {
        this.setRelX(-1);
        this.setRelY(-1);
    }

    public final int getX() {
        return this.x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final double getRelX() {
        return this.relX;
    }

    public final void setRelX(double relX) {
        this.relX = relX;
    }

    public final double getRelY() {
        return this.relY;
    }

    public final void setRelY(double relY) {
        this.relY = relY;
    }

    public final void setRect(Rect rect) {
        this.rect = rect;
    }

    public final Rect getRect() {
        return this.rect;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    @Override
    public final JSONObject getJSON() {
        JSONObject result = new JSONObject();
        try {
            result.put("x", this.getX());
            result.put("y", this.getY());
            result.put("width", this.getWidth());
            result.put("height", this.getHeight());
            // Both values must differ from -1; a single unset one drops the pair.
            if (this.getRelX() != -1 && this.getRelY() != -1) {
                // For example, relX 0.5 and relY 0.25 give "0.5,0.25".
                String relXY = this.getRelX() + "," + this.getRelY();
                result.put("relXY", relXY);
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for Position.");
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // Uses the same four fields as equals, so equal positions hash alike.
        int result = 31 + this.height;
        result = 31 * result + this.width;
        result = 31 * result + this.x;
        result = 31 * result + this.y;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            Position other = (Position)obj;
            if (this.height != other.height) {
                return false;
            } else if (this.width != other.width) {
                return false;
            } else if (this.x != other.x) {
                return false;
            } else {
                return this.y == other.y;
            }
        }
    }

    /**
     * Zeroes only the geometry; relX, relY, rect and label keep their values.
     */
    @Override
    public final Boolean clean() {
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        return true;
    }
}
