package com.tl.uic;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tl.uic.javascript.JavaScriptInterface;
import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.ClickPlaceHolder;
import com.tl.uic.model.Control;
import com.tl.uic.model.EventInfo;
import com.tl.uic.model.EventView;
import com.tl.uic.model.Gesture;
import com.tl.uic.model.GestureControl;
import com.tl.uic.model.GestureControlPosition;
import com.tl.uic.model.GesturePlaceHolder;
import com.tl.uic.model.Image;
import com.tl.uic.model.Layout;
import com.tl.uic.model.PinchData;
import com.tl.uic.model.Position;
import com.tl.uic.model.Style;
import com.tl.uic.model.Target;
import com.tl.uic.model.kotlin.Accessibility;
import com.tl.uic.util.EnhancedImageUtil;
import com.tl.uic.util.LayoutUtil;
import com.tl.uic.util.TaskRunner;
import com.tl.uic.util.kotlin.CommonUtil;
import com.tl.uic.util.kotlin.CustomTouchEventViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Turns views and touches into controls, layouts and gestures. It holds no anonymous classes:
 * javac would name them Logger$1, Logger$2..., the names of the runnables beside it.
 */
public final class Logger {

    /**
     * Logs the view as a control (type 4) with its current state, in the queue through a click
     * placeholder.
     */
    public void logEvent(View view, String eventType, long focusInOffset) {
        Activity activity = CommonUtil.Companion.getActivity(view);
        Target target = new Target();
        fillTarget(target, view, activity, null);
        EventInfo eventInfo = new EventInfo();
        eventInfo.setType(eventType);
        eventInfo.setTlEvent(eventType);
        Control control = new Control();
        control.setTarget(target);
        control.setEventInfo(eventInfo);
        control.setFocusInOffset(focusInOffset);
        control.setTouchedOnLogicalPageName(Tealeaf.getCurrentLogicalPageName());
        ClickPlaceHolder clickPlaceHolder = new ClickPlaceHolder(target.getId());
        TLFCache.addMessage(clickPlaceHolder);
        TLFCache.updateClick(control, clickPlaceHolder);
    }

    /**
     * Fills the target from the view: id, types, position, style, accessibility and state. A web
     * view's DOM capture is asked for with layoutId as its parent layout.
     */
    public void fillTarget(BaseTarget target, View view, Object context, String layoutId) {
        target.setAccessibility(CommonUtil.Companion.createAccessibilty(view, null));
        target.setId(Tealeaf.getPropertyName(view));
        target.setType(view.getClass().getSimpleName());
        target.setSubType(view.getClass().getSuperclass().getSimpleName());
        target.setTlType(getTlType(view));
        target.setPosition(getPosition(view));
        target.setStyle(getStyle(view));
        HashMap<String, Object> state = new HashMap<>();
        target.setCurrentState(state);
        String id = target.getId();
        Accessibility accessibility = target.getAccessibility();
        if (view instanceof WebView) {
            runOnUiThread(new Logger$3(this, view, layoutId, view, state, target, context));
        } else if (view instanceof DatePicker) {
            runOnUiThread(new Logger$2(this, view, layoutId, view, state, target, context));
        } else if (view instanceof AdapterView) {
            Object item = ((AdapterView<?>) view).getSelectedItem();
            trimAndMaskValueForControl(layoutId, view, state, "selectedItem", item == null ? null : item.toString(), id, context, accessibility);
        } else if (view instanceof ProgressBar) {
            trimAndMaskValueForControl(layoutId, view, state, "value", String.valueOf(((ProgressBar) view).getProgress()), id, context, accessibility);
        } else if (view instanceof TextView) {
            if (view instanceof CompoundButton) {
                state.put("checked", ((CompoundButton) view).isChecked());
            }
            CharSequence text = ((TextView) view).getText();
            trimAndMaskValueForControl(layoutId, view, state, "text", text == null ? null : text.toString(), id, context, accessibility);
        }
    }

    /**
     * Puts the value under the key, trimmed, and masked when the screen's Masking/MaskIdList
     * names the control: letters become x or X, digits 9.
     */
    public void trimAndMaskValueForControl(String controlId, View current, HashMap state, String key, String value,
            String targetId, Object context, Accessibility accessibility) {
        if (value != null) {
            value = value.trim();
            if (isMasked(context, targetId, accessibility)) {
                value = value.replaceAll("[a-z]", "x").replaceAll("[A-Z]", "X").replaceAll("[0-9]", "9");
            }
        }
        state.put(key, value);
    }

    public boolean isMasked(Object context, String targetId, Accessibility accessibility) {
        JSONArray maskIdList = LayoutUtil.getMaskIdList(context);
        if (maskIdList == null) {
            return false;
        }
        for (int i = 0; i < maskIdList.length(); i++) {
            String id = maskIdList.optString(i);
            if (id.equals(targetId) || accessibility != null && id.equals(accessibility.getId())) {
                return true;
            }
        }
        return false;
    }

    public static String getTlType(View view) {
        if (view instanceof WebView) {
            return "webView";
        } else if (view instanceof DatePicker) {
            return "datePicker";
        } else if (view instanceof AdapterView) {
            return "selectList";
        } else if (view instanceof SeekBar) {
            return "slider";
        } else if (view instanceof ProgressBar) {
            return "progressBar";
        } else if (view instanceof EditText) {
            return "textBox";
        } else if (view instanceof CheckBox) {
            return "checkBox";
        } else if (view instanceof RadioButton) {
            return "radioButton";
        } else if (view instanceof CompoundButton) {
            return "switch";
        } else if (view instanceof android.widget.Button || view instanceof android.widget.ImageButton) {
            return "button";
        } else if (view instanceof TextView) {
            return "label";
        } else if (view instanceof ImageView) {
            return "image";
        }
        return "canvas";
    }

    /**
     * The view's bounds on the screen.
     */
    public static Position getPosition(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Position position = new Position();
        position.setX(location[0]);
        position.setY(location[1]);
        position.setWidth(view.getWidth());
        position.setHeight(view.getHeight());
        return position;
    }

    /**
     * Colours, alignment, visibility and padding; left and right padding are read when the
     * view's queue runs Logger$4.
     */
    public static Style getStyle(View view) {
        Style style = new Style();
        if (view instanceof TextView) {
            int color = ((TextView) view).getCurrentTextColor();
            style.setTextColor(color);
            style.setTextAlphaColor(android.graphics.Color.alpha(color));
            int gravity = ((TextView) view).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            style.setTextAlignment(gravity == Gravity.CENTER_HORIZONTAL ? "center" : gravity == Gravity.RIGHT ? "right" : "left");
        }
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            style.setBgColor(color);
            style.setBgAlphaColor(android.graphics.Color.alpha(color));
        }
        TypedArray colors = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary,
                android.R.attr.colorPrimaryDark, android.R.attr.colorAccent});
        if (colors.hasValue(0)) {
            style.setColorPrimary(colors.getColor(0, 0) & 0xFFFFFFL);
        }
        if (colors.hasValue(1)) {
            style.setColorPrimaryDark(colors.getColor(1, 0));
        }
        if (colors.hasValue(2)) {
            style.setColorAccent(colors.getColor(2, 0));
        }
        colors.recycle();
        style.setHidden(view.getVisibility() != View.VISIBLE);
        style.setPaddingTop(view.getPaddingTop());
        style.setPaddingBottom(view.getPaddingBottom());
        view.post(new Logger$4(style, view));
        return style;
    }

    /**
     * Adds a control for each visible view under root (hidden ones too with includeHidden); a web
     * view's control also waits in the layout for its DCID, which its page sends for layoutId.
     */
    public void fillLayout(Layout layout, String layoutId, Object context, View root, boolean includeHidden) {
        if (root instanceof CustomTouchEventViewGroup || !includeHidden && !root.isShown()) {
            return;
        }
        if (root instanceof ViewGroup && !isLeaf(root)) {
            ViewGroup viewGroup = (ViewGroup) root;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                fillLayout(layout, layoutId, context, viewGroup.getChildAt(i), includeHidden);
            }
            return;
        }
        BaseTarget target = new BaseTarget();
        fillTarget(target, root, context, layoutId);
        layout.getControls().add(target);
        if (root instanceof WebView) {
            layout.getWebViewDCIDs().put(String.valueOf(JavaScriptInterface.resolveWebViewId(root)), target);
        }
    }

    /**
     * Views whose children are their own parts: they are logged as one control.
     */
    public static boolean isLeaf(View view) {
        return view instanceof WebView || view instanceof DatePicker || view instanceof AdapterView;
    }

    /**
     * Adds a screenshot of root (in the dialog's window when there is one) as a canvas control.
     */
    public void addScreenshot(Layout layout, Activity activity, Dialog dialog, View root) {
        byte[] screenshot = takeScreenshot(activity, layout.getName(), dialog, root);
        if (screenshot != null) {
            layout.getControls().add(getCanvas(root, screenshot));
        }
    }

    public static BaseTarget getCanvas(View root, byte[] screenshot) {
        BaseTarget canvas = new BaseTarget();
        canvas.setId(Tealeaf.getPropertyName(root));
        canvas.setType(root.getClass().getSimpleName());
        canvas.setTlType("canvas");
        canvas.setPosition(getPosition(root));
        Image image = new Image(screenshot);
        image.setMimeExtension(EnhancedImageUtil.getImageType());
        canvas.setImage(image);
        return canvas;
    }

    /**
     * The compressed screenshot of root, with the masked controls covered; null when it could not
     * be taken within two seconds.
     */
    public byte[] takeScreenshot(Activity activity, String pageName, Dialog dialog, View root) {
        Map<String, List<Position>> maskMap = new HashMap<>();
        List<Position> masks = new ArrayList<>();
        maskMap.put(pageName, masks);
        ScreenshotCallback callback = new ScreenshotCallback();
        runOnUiThread(() -> {
            addMasks(activity, root, masks);
            EnhancedImageUtil.embededSnapShotHelper(activity, pageName, dialog, root, maskMap, callback);
        });
        try {
            callback.latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return callback.screenshot;
    }

    public void addMasks(Activity activity, View view, List<Position> masks) {
        if (view instanceof ViewGroup && !isLeaf(view)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addMasks(activity, ((ViewGroup) view).getChildAt(i), masks);
            }
        } else if (isMasked(activity, Tealeaf.getPropertyName(view).getId(), null)) {
            masks.add(EnhancedImageUtil.getPosition(view, "masked"));
        }
    }

    /**
     * Hands the screenshot to the thread that waits for it.
     */
    public static final class ScreenshotCallback implements EnhancedImageUtil.PostTakeScreenshotCallback {
        public final CountDownLatch latch = new CountDownLatch(1);
        public volatile byte[] screenshot;

        @Override
        public void onSuccess(byte[] screenshot) {
            this.screenshot = screenshot;
            latch.countDown();
        }

        @Override
        public void onFailure(int permissionErrorCode) {
            latch.countDown();
        }
    }

    /**
     * Queues a gesture placeholder and builds the gesture off the UI thread (Logger$7).
     */
    public void logGesture(Activity activity, String gestureName, int logLevel, String pageName, MotionEvent lpcEvent,
            MotionEvent rpcEvent, float velocityX, float velocityY, PinchData pinchData) {
        Gesture gesture = new Gesture();
        gesture.setTouchedOnLogicalPageName(pageName);
        Tealeaf.getGesturePlaceHolder().offer(new GesturePlaceHolder(UUID.randomUUID().toString(), pageName));
        TaskRunner.executor.execute(new Logger$7(this, gesture, logLevel, gestureName,
                lpcEvent == null ? null : MotionEvent.obtain(lpcEvent), activity,
                rpcEvent == null ? null : MotionEvent.obtain(rpcEvent), velocityX, velocityY, pinchData));
    }

    /**
     * The control under a raw screen point, with the point's place in it; null when none.
     */
    public GestureControl getGestureControl(Activity activity, float x, float y) {
        View view = findViewAt(activity.getWindow().getDecorView(), x, y);
        if (view == null) {
            return null;
        }
        Position position = getPosition(view);
        GestureControlPosition controlPosition = new GestureControlPosition();
        controlPosition.setWidth(position.getWidth());
        controlPosition.setHeight(position.getHeight());
        controlPosition.setRelX(position.getWidth() == 0 ? 0 : (x - position.getX()) / position.getWidth());
        controlPosition.setRelY(position.getHeight() == 0 ? 0 : (y - position.getY()) / position.getHeight());
        GestureControl control = new GestureControl();
        control.setId(Tealeaf.getPropertyName(view));
        control.setType(view.getClass().getSimpleName());
        control.setSubType(view.getClass().getSuperclass().getSimpleName());
        control.setTlType(getTlType(view));
        control.setGestureControlPosition(controlPosition);
        return control;
    }

    /**
     * The deepest shown view that holds the point, the topmost child first.
     */
    public static View findViewAt(View view, float x, float y) {
        if (view instanceof CustomTouchEventViewGroup || !view.isShown()
                || !new EventView(view, getPosition(view), null).testViewXY(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup && !isLeaf(view)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = findViewAt(viewGroup.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        return view;
    }

    /**
     * Logs the screen's layout after a gesture when its CaptureLayoutOn setting is 1.
     */
    public void handleGestureScreenLogging(Activity activity, String gestureName, Gesture gesture) {
        String pageName = gesture.getTouchedOnLogicalPageName();
        if (activity != null && gestureName != null && LayoutUtil.captureLayoutOn(activity, pageName) == 1) {
            Tealeaf.logScreenLayout(activity, pageName, 0);
        }
    }

    /**
     * Runs the task on the UI thread, which widgets need, and waits for it (a second at most).
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.run();
            } finally {
                latch.countDown();
            }
        });
        try {
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
