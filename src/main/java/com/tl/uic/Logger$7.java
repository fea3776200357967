package com.tl.uic;

import android.app.Activity;
import android.view.MotionEvent;

import com.ibm.eo.util.LogInternal;
import com.tl.uic.model.EventInfo;
import com.tl.uic.model.Gesture;
import com.tl.uic.model.GestureControl;
import com.tl.uic.model.GesturePlaceHolder;
import com.tl.uic.model.PinchData;
import com.tl.uic.model.Touch;
import com.tl.uic.model.TouchPosition;

/**
 * Builds and logs one gesture message; depending on the gesture name it fills touches, direction,
 * velocity and event type before the JSON is logged.
 */
class Logger$7 implements Runnable {

    public final Activity val$activity;

    public final Gesture val$gesture;

    public final String val$gestureName;

    public final int val$logLevel;

    public final MotionEvent val$lpcEvent;

    public final PinchData val$pinchData;

    public final MotionEvent val$rpcEvent;

    public final float val$velocityX;

    public final float val$velocityY;

    public final Logger logger;

    public Logger$7(Logger logger, Gesture gesture, int logLevel, String gestureName, MotionEvent lpcEvent, Activity activity,
            MotionEvent rpcEvent, float velocityX, float velocityY, PinchData pinchData) {
        this.logger = logger;
        this.val$gesture = gesture;
        this.val$logLevel = logLevel;
        this.val$gestureName = gestureName;
        this.val$lpcEvent = lpcEvent;
        this.val$activity = activity;
        this.val$rpcEvent = rpcEvent;
        this.val$velocityX = velocityX;
        this.val$velocityY = velocityY;
        this.val$pinchData = pinchData;
    }

    @Override
    public void run() {
        GesturePlaceHolder gesturePlaceHolder = null;
        try {
            this.val$gesture.setLogLevel(this.val$logLevel);
            // take() blocks until a place holder is available and may throw InterruptedException,
            // which is caught below.
            gesturePlaceHolder = (GesturePlaceHolder) Tealeaf.getGesturePlaceHolder().take();
            EventInfo eventInfo = new EventInfo();
            if (this.val$gestureName != null) {
                eventInfo.setTlEvent(this.val$gestureName);
                if (this.val$lpcEvent != null) {
                    // Action codes 0, 1 and 2 are MotionEvent ACTION_DOWN, ACTION_UP and
                    // ACTION_MOVE; any other action leaves the type unset.
                    if (this.val$lpcEvent.getActionMasked() == 0) {
                        eventInfo.setType("ACTION_DOWN");
                    } else if (this.val$lpcEvent.getActionMasked() == 1) {
                        eventInfo.setType("ACTION_UP");
                    } else if (this.val$lpcEvent.getActionMasked() == 2) {
                        eventInfo.setType("ACTION_MOVE");
                    }
                }
                Touch[][] touches = null;
                // Single-point gestures carry one touch at the event's raw screen position.
                if ("tap".equals(this.val$gestureName) || "doubleTap".equals(this.val$gestureName) || "tapHold".equals(this.val$gestureName)) {
                    // Without a touch event or a control under it the gesture is not logged
                    if (this.val$lpcEvent == null) {
                        return;
                    }
                    GestureControl c = this.logger.getGestureControl(this.val$activity, this.val$lpcEvent.getRawX(), this.val$lpcEvent.getRawY());
                    if (c == null) {
                        return;
                    }
                    touches = new Touch[][]{new Touch[]{new Touch(new TouchPosition(this.val$lpcEvent), c)}};
                    this.val$gesture.setTouches(touches);
                } else if ("swipe".equals(this.val$gestureName)) {
                    if (this.val$lpcEvent == null || this.val$rpcEvent == null) {
                        return;
                    }
                    GestureControl c = this.logger.getGestureControl(this.val$activity, this.val$lpcEvent.getRawX(), this.val$lpcEvent.getRawY());
                    GestureControl c2 = this.logger.getGestureControl(this.val$activity, this.val$rpcEvent.getRawX(), this.val$rpcEvent.getRawY());
                    if (c == null || c2 == null) {
                        return;
                    }
                    touches = new Touch[][]{new Touch[]{new Touch(new TouchPosition(this.val$lpcEvent), c), new Touch(new TouchPosition(this.val$rpcEvent), c2)}};
                    this.val$gesture.setTouches(touches);
                    this.val$gesture.setVelocityX(this.val$velocityX);
                    this.val$gesture.setVelocityY(this.val$velocityY);
                    // Direction follows the larger axis of movement; a tie goes to the vertical
                    // branch. For example, dx=30 and dy=-50 gives "up", and dx=0 with dy=0 also
                    // gives "up".
                    float deltaY = this.val$rpcEvent.getRawY() - this.val$lpcEvent.getRawY();
                    float deltaX = this.val$rpcEvent.getRawX() - this.val$lpcEvent.getRawX();
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        if (deltaX > 0.0f) {
                            this.val$gesture.setDirection("right");
                        } else {
                            this.val$gesture.setDirection("left");
                        }
                    } else if (deltaY > 0.0f) {
                        this.val$gesture.setDirection("down");
                    } else {
                        this.val$gesture.setDirection("up");
                    }
                } else if ("pinch".equals(this.val$gestureName)) {
                    // A pinch is two fingers, each with a start and end point; all four points
                    // must land on a control.
                    if (this.val$pinchData == null) {
                        return;
                    }
                    GestureControl c = this.logger.getGestureControl(this.val$activity, this.val$pinchData.getStartX1(), this.val$pinchData.getStartY1());
                    GestureControl c2 = this.logger.getGestureControl(this.val$activity, this.val$pinchData.getEndX1(), this.val$pinchData.getEndY1());
                    GestureControl c3 = this.logger.getGestureControl(this.val$activity, this.val$pinchData.getStartX2(), this.val$pinchData.getStartY2());
                    GestureControl c4 = this.logger.getGestureControl(this.val$activity, this.val$pinchData.getEndX2(), this.val$pinchData.getEndY2());
                    if (c == null || c2 == null || c3 == null || c4 == null) {
                        return;
                    }
                    // Row one holds finger one's start and end, and row two holds finger two's;
                    // unlike the other gestures, setTouches is only called later.
                    touches = new Touch[][]{new Touch[]{new Touch(new TouchPosition(this.val$pinchData.getStartX1(), this.val$pinchData.getStartY1()), c), new Touch(new TouchPosition(this.val$pinchData.getEndX1(), this.val$pinchData.getEndY1()), c2)}, new Touch[]{new Touch(new TouchPosition(this.val$pinchData.getStartX2(), this.val$pinchData.getStartY2()), c3), new Touch(new TouchPosition(this.val$pinchData.getEndX2(), this.val$pinchData.getEndY2()), c4)}};
                    if (this.val$pinchData.isOpen()) {
                        this.val$gesture.setDirection("open");
                    } else {
                        this.val$gesture.setDirection("close");
                    }
                    eventInfo.setType("onScale");
                }
                this.val$gesture.setEventInfo(eventInfo);
                // For gesture names outside the known set, touches stays null and that null is set
                // on the gesture.
                this.val$gesture.setTouches(touches);
            }
            // When gestureName is null no event info or touches are set, but the gesture is still
            // logged.
            LogInternal.log(this.val$gesture.getJSON().toString());
            this.logger.handleGestureScreenLogging(this.val$activity, this.val$gestureName, this.val$gesture);
        } catch (InterruptedException e) {
            com.tl.uic.util.LogInternal.logException(e, "Tealeaf library error:  Thread interrupted when trying to log gesture.");
        } catch (Exception ex) {
            com.tl.uic.util.LogInternal.logException(ex, "Tealeaf library error:  Trying to log gesture.");
        } finally {
            // The place holder always goes back to the cache
            TLFCache.addMessage(gesturePlaceHolder);
            TLFCache.updateGesture(this.val$gesture, gesturePlaceHolder);
        }
    }
}
