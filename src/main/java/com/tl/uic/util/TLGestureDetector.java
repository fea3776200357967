/*
 * Turns GestureDetector callbacks into Tealeaf gesture events for one activity, and each event is
 * logged only when the SetGestureDetector setting is on. The logical page name is read once at
 * construction, so every event is logged under the page that was current at that time.
 */
package com.tl.uic.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tl.uic.Tealeaf;
import com.tl.uic.ConfigReader;

public class TLGestureDetector extends GestureDetector.SimpleOnGestureListener {
    public final Activity activity;
    public final String logicalPageName;

    public TLGestureDetector(Activity activity) {
        super();
        this.activity = activity;
        logicalPageName = Tealeaf.getCurrentLogicalPageName();
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(ConfigReader.isConfigEnabled("SetGestureDetector")) {
            // A swipe can also trigger a layout capture of the activity before the swipe itself is
            // logged.
            if(LayoutUtil.canCaptureGestureSwipe(activity) && ConfigReader.isConfigEnabled("EnableGestureSwipeLogScreen")) {
                LayoutUtil.doAutoLayout(activity, logicalPageName);
            }
            Tealeaf.logFlingGestureEvent(activity, e1, e2, velocityX, velocityY,"swipe", logicalPageName);
        }
        return true;
    }


    @Override
    public final void onLongPress(MotionEvent event) {
        if(ConfigReader.isConfigEnabled("SetGestureDetector")) {
            Tealeaf.logGestureEvent(activity, event, "tapHold", logicalPageName);
        }
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent event) {
        if(ConfigReader.isConfigEnabled("SetGestureDetector")) {
            // onDoubleTapEvent is called for the down, move and up events of the second tap; only
            // the down is logged, which gives one doubleTap per gesture.
            if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Tealeaf.logGestureEvent(activity, event, "doubleTap", logicalPageName);
            }
        }
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        if(ConfigReader.isConfigEnabled("SetGestureDetector")) {
            Tealeaf.logGestureEvent(activity, event, "tap", logicalPageName);
        }
        return true;
    }
}
