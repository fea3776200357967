/*
 * Tracks a two-finger pinch from MotionEvents that the caller passes in and logs it through
 * Tealeaf. The positions of both pointers are stored in one shared PinchData when the second
 * finger goes down, and again when a finger lifts. The two spreads are then compared to mark the
 * pinch as opening or closing, and the event is logged only when the SetGestureDetector setting is
 * on.
 */
package com.tl.uic.util;

import android.app.Activity;
import android.view.MotionEvent;

import com.ibm.eo.EOCore;
import com.tl.uic.Tealeaf;
import com.tl.uic.ConfigReader;
import com.tl.uic.model.PinchData;

public class TLFScaleGestureDetector {
    public final String pageName;
    public final PinchData pinchData;


    public TLFScaleGestureDetector(String pageName) {
        this.pinchData = new PinchData();
        this.pageName= pageName;
    }

    public final void onTouchEvent(MotionEvent event, Activity activity) {
        // Both actions are handled only while exactly two pointers are down; on ACTION_POINTER_UP
        // the count still includes the finger that is lifting.
        if(event.getPointerCount() == 2) {
            if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                pinchData.setStartX1(Math.round(event.getX(0)));
                pinchData.setStartY1(Math.round(event.getY(0)));
                pinchData.setStartX2(Math.round(event.getX(1)));
                pinchData.setStartY2(Math.round(event.getY(1)));
            } else if(event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                pinchData.setEndX1(Math.round(event.getX(0)));
                pinchData.setEndY1(Math.round(event.getY(0)));
                pinchData.setEndX2(Math.round(event.getX(1)));
                pinchData.setEndY2(Math.round(event.getY(1)));

                int startX1 = pinchData.getStartX1();
                int startX2 = pinchData.getStartX2();
                int startY1 = pinchData.getStartY1();
                int startY2 = pinchData.getStartY2();

                int endX1 = pinchData.getEndX1();
                int endX2 = pinchData.getEndX2();
                int endY1 = pinchData.getEndY1();
                int endY2 = pinchData.getEndY2();

                int startDistanceX = startX1 - startX2;
                int startDistanceY = startY1 - startY2;
                int endDistanceX = endX1 - endX2;
                int endDistanceY = endY1 - endY2;

                // Squared distances give the same ordering without a square root: start points
                // (0,0) and (30,40) give 900 + 1600 = 2500, end points (0,0) and (60,80) give 3600
                // + 6400 = 10000, so the pinch is marked open.
                int startPinchDistance = startDistanceX * startDistanceX + startDistanceY * startDistanceY;
                int endPinchDistance = endDistanceX * endDistanceX + endDistanceY * endDistanceY;

                // Equal distances count as open.
                if(startPinchDistance > endPinchDistance) {
                    pinchData.setOpen(false);
                } else {
                    pinchData.setOpen(true);
                }

                if(ConfigReader.isConfigEnabled("SetGestureDetector")) {
                    Tealeaf.logPinchGestureEvent(activity, pinchData, "pinch", EOCore.getDefaultLogLevel(), pageName);
                }
            }
        }
    }
}
