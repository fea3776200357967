/*
 * Four table-row styles with fixed int codes from 0 to 3. toString returns a lowercase name for
 * each code. Style writes this name into its "tableRowStyle" JSON key.
 */
package com.tl.uic.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public enum TableRowStyleType implements Serializable {
    NONE(0),
    LINE(1),
    BEZEL(2),
    ROUNDRECT(3);

    public final int value;

    TableRowStyleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        // Chooses the name by numeric code rather than by constant; the default branch returns the
        // enum's own name.
        switch (this.getValue()) {
            case 0:
                return "none";
            case 1:
                return "line";
            case 2:
                return "bezel";
            case 3:
                return "roundrect";
            default:
                return super.toString();
        }
    }
}
