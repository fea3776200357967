package com.tl.uic.model;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.Serializable;

/**
 * Where and when a finger touched the screen: raw screen coordinates, time in epoch milliseconds.
 */
public class TouchPosition implements Serializable {
    public final long time;
    public final int x;
    public final int y;

    public TouchPosition(MotionEvent event) {
        // The event time is in uptime milliseconds. Subtracting how long ago it happened from the
        // wall clock gives epoch time: with uptime 10,000 and event time 9,950, time is now minus
        // 50 ms.
        this.time = System.currentTimeMillis() - (SystemClock.uptimeMillis() - event.getEventTime());
        // Raw coordinates are floats, rounded to the nearest pixel.
        this.x = Math.round(event.getRawX());
        this.y = Math.round(event.getRawY());
    }

    public TouchPosition(int x, int y) {
        // Without an event, the time is the moment of construction.
        this.time = System.currentTimeMillis();
        this.x = x;
        this.y = y;
    }
}
