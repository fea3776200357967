/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.model;

/**
 * Snapshot of the display when it was taken: rotation in degrees, page orientation, size in pixels.
 */
public class OrientationData {
    public final int rotation;
    public final int pageOrientation;
    public final int width;
    public final int height;

    public OrientationData(int rotation, int pageOrientation, int width, int height) {
        this.rotation = rotation;
        this.pageOrientation = pageOrientation;
        this.width = width;
        this.height = height;
    }
}
