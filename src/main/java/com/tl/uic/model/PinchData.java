/*
 * Holds the start and end coordinates of two touch points in a pinch, plus an open flag. All
 * fields are public and also reachable through final getters and setters. No code here checks the
 * values or derives the flag from the coordinates.
 */
package com.tl.uic.model;

public class PinchData {
    /**
     * Suffix 1 and suffix 2 separate the two points; each has a start and an end position.
     */
    public int startX1;
    public int startY1;
    public int startX2;
    public int startY2;
    public int endX1;
    public int endY1;
    public int endX2;
    public int endY2;
    /**
     * Set only by the caller; nothing here compares start and end spacing to fill it.
     */
    public boolean open;

    public final int getStartX1() {
        return this.startX1;
    }

    public final void setStartX1(int startX1) {
        this.startX1 = startX1;
    }

    public final int getStartY1() {
        return this.startY1;
    }

    public final void setStartY1(int startY1) {
        this.startY1 = startY1;
    }

    public final int getStartX2() {
        return this.startX2;
    }

    public final void setStartX2(int startX2) {
        this.startX2 = startX2;
    }

    public final int getStartY2() {
        return this.startY2;
    }

    public final void setStartY2(int startY2) {
        this.startY2 = startY2;
    }

    public final int getEndX1() {
        return this.endX1;
    }

    public final void setEndX1(int endX1) {
        this.endX1 = endX1;
    }

    public final int getEndY1() {
        return this.endY1;
    }

    public final void setEndY1(int endY1) {
        this.endY1 = endY1;
    }

    public final int getEndX2() {
        return this.endX2;
    }

    public final void setEndX2(int endX2) {
        this.endX2 = endX2;
    }

    public final int getEndY2() {
        return this.endY2;
    }

    public final void setEndY2(int endY2) {
        this.endY2 = endY2;
    }

    public final boolean isOpen() {
        return this.open;
    }

    public final void setOpen(boolean open) {
        this.open = open;
    }
}
