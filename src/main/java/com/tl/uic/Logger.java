/*
 * Turns Android views and touches into the records the library queues: targets with id, types,
 * screen position, style, accessibility and current state, layouts built by walking a view tree,
 * screenshots with masked regions covered, and gestures. Widget reads that must happen on the main
 * thread go through runOnUiThread, which runs the work inline on that thread or posts it and waits
 * up to a second. A control is queued through a click placeholder in TLFCache and then filled in.
 * A gesture is queued in two steps: logGesture offers a placeholder to Tealeaf's gesture
 * placeholder queue on the caller's thread, and LogGestureTask later takes one on
 * TaskRunner.executor, builds the gesture and hands both back to TLFCache.
 */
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

import com.ibm.eo.util.LogInternal;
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
import com.tl.uic.model.Touch;
import com.tl.uic.model.TouchPosition;
import com.tl.uic.model.kotlin.Accessibility;
import com.tl.uic.util.EnhancedImageUtil;
import com.tl.uic.util.LayoutUtil;
import com.tl.uic.util.TaskRunner;
import com.tl.uic.util.kotlin.CommonUtil;
import com.tl.uic.util.kotlin.CustomTouchEventViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Turns views and touches into controls, layouts and gestures.
 */
public final class Logger {

    /**
     * Logs the view as a control (type 4) with its current state, in the queue through a click
     * placeholder.
     */
    public void logEvent(View view, String eventType, long focusInOffset) {
        // The activity found for the view serves as the masking context, so its screen's mask list
        // decides whether the text is hidden.
        Activity activity = CommonUtil.Companion.getActivity(view);
        Target target = new Target();
        fillTarget(target, view, activity, null);
        EventInfo eventInfo = new EventInfo();
        eventInfo.setType(eventType);
        eventInfo.setTlEvent(eventType);
        Control control = new Control();
        control.setTarget(target);
        control.setEventInfo(eventInfo);
        // The focus-in offset is stored as given; this method does not check or derive it.
        control.setFocusInOffset(focusInOffset);
        control.setTouchedOnLogicalPageName(Tealeaf.getCurrentLogicalPageName());
        ClickPlaceHolder clickPlaceHolder = new ClickPlaceHolder(target.getId());
        // The placeholder is queued under the target's id before the control is attached to it
        // through updateClick; the cache sees the two calls in this order.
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
        // The subtype is the simple name of the direct superclass: an EditText has type "EditText"
        // and subtype "TextView".
        target.setSubType(view.getClass().getSuperclass().getSimpleName());
        target.setTlType(getTlType(view));
        target.setPosition(getPosition(view));
        target.setStyle(getStyle(view));
        // The state map is set on the target before it is filled, so values added afterwards,
        // including those added by the UI-thread tasks, end up in the target.
        HashMap<String, Object> state = new HashMap<>();
        target.setCurrentState(state);
        String id = target.getId();
        Accessibility accessibility = target.getAccessibility();
        // WebView and DatePicker values are read through runOnUiThread; if that wait times out
        // after one second, the value arrives in the state map after this method has returned.
        if (view instanceof WebView) {
            runOnUiThread(new WebViewValueTask(this, view, layoutId, view, state, target, context));
        } else if (view instanceof DatePicker) {
            runOnUiThread(new DatePickerValueTask(this, view, layoutId, view, state, target, context));
        } else if (view instanceof AdapterView) {
            // With nothing selected the item is null, and null is stored under "selectedItem".
            Object item = ((AdapterView<?>) view).getSelectedItem();
            trimAndMaskValueForControl(layoutId, view, state, "selectedItem", item == null ? null : item.toString(), id, context, accessibility);
        } else if (view instanceof ProgressBar) {
            // SeekBars land here as well; the progress is stored as a decimal string, so a
            // progress of 40 becomes "40".
            trimAndMaskValueForControl(layoutId, view, state, "value", String.valueOf(((ProgressBar) view).getProgress()), id, context, accessibility);
        } else if (view instanceof TextView) {
            // Check boxes, radio buttons and switches also record "checked" as a Boolean; that
            // flag is never masked.
            if (view instanceof CompoundButton) {
                state.put("checked", ((CompoundButton) view).isChecked());
            }
            CharSequence text = ((TextView) view).getText();
            // TextView is the last branch, so buttons, edit texts and labels all store their text
            // under "text"; views of any other kind get an empty state map.
            trimAndMaskValueForControl(layoutId, view, state, "text", text == null ? null : text.toString(), id, context, accessibility);
        }
    }

    /**
     * Puts the value under the key, trimmed, and masked when the screen's Masking/MaskIdList
     * names the control: letters become x or X, digits 9.
     */
    public void trimAndMaskValueForControl(String controlId, View current, HashMap state, String key, String value,
            String targetId, Object context, Accessibility accessibility) {
        // A null value skips trimming and masking and is stored as null under the key.
        if (value != null) {
            value = value.trim();
            if (isMasked(context, targetId, accessibility)) {
                // The value is trimmed first: " Ada 42 " becomes "Ada 42", and then masking turns
                // it into "Xxx 99".
                value = value.replaceAll("[a-z]", "x").replaceAll("[A-Z]", "X").replaceAll("[0-9]", "9");
            }
        }
        state.put(key, value);
    }

    /**
     * Masks the value when any entry of the context's mask list equals the target id or the
     * accessibility id; with no list, nothing is masked.
     */
    public boolean isMasked(Object context, String targetId, Accessibility accessibility) {
        JSONArray maskIdList = LayoutUtil.getMaskIdList(context);
        if (maskIdList == null) {
            return false;
        }
        for (int i = 0; i < maskIdList.length(); i++) {
            String id = maskIdList.optString(i);
            // Because && binds tighter than ||, the accessibility id is compared only when
            // accessibility is not null.
            if (id.equals(targetId) || accessibility != null && id.equals(accessibility.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order of the checks matters because the tested classes inherit from one another;
     * anything matching none of them, layouts included, is a "canvas".
     */
    public static String getTlType(View view) {
        if (view instanceof WebView) {
            return "webView";
        } else if (view instanceof DatePicker) {
            return "datePicker";
        } else if (view instanceof AdapterView) {
            return "selectList";
        } else if (view instanceof SeekBar) {
            // SeekBar is tested before ProgressBar because it extends ProgressBar.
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
            // Compound buttons other than check boxes and radio buttons, for example Switch or
            // ToggleButton, are reported as "switch".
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
        // Coordinates are absolute on the screen; before the first layout pass, width and height
        // are still 0.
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
     * view's queue runs PaddingTask.
     */
    public static Style getStyle(View view) {
        Style style = new Style();
        if (view instanceof TextView) {
            int color = ((TextView) view).getCurrentTextColor();
            style.setTextColor(color);
            style.setTextAlphaColor(android.graphics.Color.alpha(color));
            // Only the horizontal gravity bits are kept. CENTER (0x11) masks to 0x01, which is
            // CENTER_HORIZONTAL and gives "center"; END masks to 5 (RIGHT) and START to 3 (LEFT).
            // Any other value gives "left".
            int gravity = ((TextView) view).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            style.setTextAlignment(gravity == Gravity.CENTER_HORIZONTAL ? "center" : gravity == Gravity.RIGHT ? "right" : "left");
        }
        Drawable background = view.getBackground();
        // The background colour is recorded only when the background is a plain ColorDrawable;
        // gradients and images leave it unset.
        if (background instanceof ColorDrawable) {
            int color = ((ColorDrawable) background).getColor();
            style.setBgColor(color);
            style.setBgAlphaColor(android.graphics.Color.alpha(color));
        }
        // The three theme colours are resolved from the view's context; the TypedArray has to be
        // recycled after reading, which happens below.
        TypedArray colors = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorPrimary,
                android.R.attr.colorPrimaryDark, android.R.attr.colorAccent});
        if (colors.hasValue(0)) {
            // Only the primary colour has its alpha byte stripped: 0xFF2196F3 is stored as
            // 0x2196F3.
            style.setColorPrimary(colors.getColor(0, 0) & 0xFFFFFFL);
        }
        if (colors.hasValue(1)) {
            style.setColorPrimaryDark(colors.getColor(1, 0));
        }
        if (colors.hasValue(2)) {
            style.setColorAccent(colors.getColor(2, 0));
        }
        colors.recycle();
        // Hidden reflects only the view's own visibility, INVISIBLE or GONE, not the visibility of
        // its parents.
        style.setHidden(view.getVisibility() != View.VISIBLE);
        style.setPaddingTop(view.getPaddingTop());
        style.setPaddingBottom(view.getPaddingBottom());
        // The style is returned before the posted task runs, so left and right padding stay unset
        // until the view's thread gets to that task.
        view.post(new PaddingTask(style, view));
        return style;
    }

    /**
     * Adds a control for each visible view under root (hidden ones too with includeHidden); a web
     * view's control also waits in the layout for its DCID, which its page sends for layoutId.
     */
    public void fillLayout(Layout layout, String layoutId, Object context, View root, boolean includeHidden) {
        // The library's touch view group is skipped together with everything under it. isShown
        // also checks ancestors, so a hidden parent drops its whole subtree unless includeHidden
        // is set.
        if (root instanceof CustomTouchEventViewGroup || !includeHidden && !root.isShown()) {
            return;
        }
        // Web views, date pickers and adapter views count as leaves: the walk does not go into
        // their children, and each becomes a single control.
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
            // Entries are keyed by the web view's resolved id in string form; a second web view
            // with the same id replaces the first one's entry in the map.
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
        // This can block for up to about three seconds: one second for the UI-thread step and two
        // for the screenshot callback.
        byte[] screenshot = takeScreenshot(activity, layout.getName(), dialog, root);
        if (screenshot != null) {
            // If the screenshot fails or comes too late, no canvas control is added.
            layout.getControls().add(getCanvas(root, screenshot));
        }
    }

    /**
     * The canvas carries id, type, position and image but no style, subtype or state.
     */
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
        // There is a single mask entry, keyed by the page name. The masks list is filled on the UI
        // thread before the snapshot helper is given the map.
        maskMap.put(pageName, masks);
        ScreenshotCallback callback = new ScreenshotCallback();
        runOnUiThread(() -> {
            addMasks(activity, root, masks);
            EnhancedImageUtil.embededSnapShotHelper(activity, pageName, dialog, root, maskMap, callback);
        });
        try {
            // The result of await is ignored: on timeout, the screenshot is whatever the callback
            // has set so far, usually null.
            callback.latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it, then returns the screenshot as it
            // stands.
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
        /**
         * The count is one, so whichever of onSuccess or onFailure comes first releases the
         * waiting thread.
         */
        public final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Volatile makes the array written on the callback thread visible to the thread waiting in
         * takeScreenshot.
         */
        public volatile byte[] screenshot;

        @Override
        public void onSuccess(byte[] screenshot) {
            this.screenshot = screenshot;
            latch.countDown();
        }

        @Override
        public void onFailure(int permissionErrorCode) {
            // On failure the screenshot stays null, and the waiter returns at once instead of
            // waiting out the two seconds.
            latch.countDown();
        }
    }

    /**
     * Queues a gesture placeholder and builds the gesture off the UI thread (LogGestureTask).
     */
    public void logGesture(Activity activity, String gestureName, int logLevel, String pageName, MotionEvent lpcEvent,
            MotionEvent rpcEvent, float velocityX, float velocityY, PinchData pinchData) {
        Gesture gesture = new Gesture();
        gesture.setTouchedOnLogicalPageName(pageName);
        // Each call offers exactly one placeholder, and does so before its task is queued, so the
        // task's blocking take always has one to find.
        Tealeaf.getGesturePlaceHolder().offer(new GesturePlaceHolder(UUID.randomUUID().toString(), pageName));
        // The events are copied with MotionEvent.obtain because the platform may reuse the
        // originals once dispatch ends, while the task runs later on another thread.
        TaskRunner.executor.execute(new LogGestureTask(this, gesture, logLevel, gestureName,
                lpcEvent == null ? null : MotionEvent.obtain(lpcEvent), activity,
                rpcEvent == null ? null : MotionEvent.obtain(rpcEvent), velocityX, velocityY, pinchData));
    }

    /**
     * The control under a raw screen point, with the point's place in it; null when none.
     */
    public GestureControl getGestureControl(Activity activity, float x, float y) {
        // x and y are raw screen coordinates, compared against the same screen bounds that
        // getPosition returns.
        View view = findViewAt(activity.getWindow().getDecorView(), x, y);
        if (view == null) {
            return null;
        }
        Position position = getPosition(view);
        GestureControlPosition controlPosition = new GestureControlPosition();
        controlPosition.setWidth(position.getWidth());
        controlPosition.setHeight(position.getHeight());
        // relX is the fraction of the width from the left edge: a view at x 100 with width 200,
        // touched at 150, gives 0.25. A zero width gives 0 instead of dividing by it.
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
        // Like fillLayout, this skips the library's touch view group, and it also skips views that
        // are not shown or do not contain the point.
        if (view instanceof CustomTouchEventViewGroup || !view.isShown()
                || !new EventView(view, getPosition(view), null).testViewXY(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup && !isLeaf(view)) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Children are searched last to first, so the child drawn on top wins where children
            // overlap.
            for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                View child = findViewAt(viewGroup.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // A group none of whose children holds the point, or a leaf, returns itself.
        return view;
    }

    /**
     * Logs the screen's layout after a gesture when its CaptureLayoutOn setting is 1.
     */
    public void handleGestureScreenLogging(Activity activity, String gestureName, Gesture gesture) {
        String pageName = gesture.getTouchedOnLogicalPageName();
        // Only a setting of exactly 1 logs the layout; any other value does nothing here.
        if (activity != null && gestureName != null && LayoutUtil.captureLayoutOn(activity, pageName) == 1) {
            Tealeaf.logScreenLayout(activity, pageName, 0);
        }
    }

    /**
     * Runs the task on the UI thread, which widgets need, and waits for it (a second at most).
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task runs inline and nothing waits.
            task.run();
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.run();
            } finally {
                // The latch is counted down in finally, so a task that throws still releases the
                // caller; the exception itself goes to the main looper.
                latch.countDown();
            }
        });
        try {
            // After one second the caller moves on, even though the task may still run later and
            // write into shared state.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Reads the picker's date on the UI thread for fillTarget; source and current are the same
     * view there.
     */
    static final class DatePickerValueTask implements Runnable {

        public final String controlId;

        public final Object context;

        public final View current;

        public final Object source;

        public final HashMap state;

        public final BaseTarget target;

        public final Logger logger;

        public DatePickerValueTask(Logger logger, Object source, String controlId, View current, HashMap state, BaseTarget target, Object context) {
            this.logger = logger;
            this.source = source;
            this.controlId = controlId;
            this.current = current;
            this.state = state;
            this.target = target;
            this.context = context;
        }

        @Override
        public void run() {
            // getMonth is zero-based, as GregorianCalendar expects. The stored value is
            // Date.toString of that day at midnight in the default time zone, so masking turns its
            // day and month names into x and X and its digits into 9.
            Calendar calendar = new GregorianCalendar(((DatePicker) this.source).getYear(), ((DatePicker) this.source).getMonth(), ((DatePicker) this.source).getDayOfMonth());
            this.logger.trimAndMaskValueForControl(this.controlId, this.current, this.state, "date", String.valueOf(calendar.getTime()), this.target.getId(), this.context, this.target.getAccessibility());
        }
    }

    /**
     * Reads the web view's URL and asks the page for its DOM capture on the UI thread; controlId
     * is the layout id, which is null when the call comes from logEvent.
     */
    static final class WebViewValueTask implements Runnable {

        public final String controlId;

        public final Object context;

        public final View current;

        public final Object source;

        public final HashMap state;

        public final BaseTarget target;

        public final Logger logger;

        public WebViewValueTask(Logger logger, Object source, String controlId, View current, HashMap state, BaseTarget target, Object context) {
            this.logger = logger;
            this.source = source;
            this.controlId = controlId;
            this.current = current;
            this.state = state;
            this.target = target;
            this.context = context;
        }

        @Override
        public void run() {
            // Before any page has loaded, getUrl can return null, which is stored as null.
            String url = ((WebView) this.source).getUrl();
            this.logger.trimAndMaskValueForControl(this.controlId, this.current, this.state, "url", url, this.target.getId(), this.context, this.target.getAccessibility());
            // The page's answer, its DCID, comes back later through the JavaScript bridge, not
            // through this call.
            JavaScriptInterface.performDOMCapture(this.source, this.controlId);
            this.target.setCurrentState(this.state);
        }
    }

    /**
     * Posted by getStyle; it fills in the left and right padding on the view's thread after the
     * style has been returned.
     */
    static final class PaddingTask implements Runnable {

        public final Style style;

        public final View view;

        public PaddingTask(Style style, View view) {
            this.style = style;
            this.view = view;
        }

        @Override
        public void run() {
            this.style.setPaddingLeft(this.view.getPaddingLeft());
            this.style.setPaddingRight(this.view.getPaddingRight());
        }
    }

    /**
     * Runs on TaskRunner.executor. It pairs one queued placeholder with the gesture and builds the
     * gesture's event info, touches and direction from the copied events or the pinch data.
     */
    static final class LogGestureTask implements Runnable {

        public final Activity activity;

        public final Gesture gesture;

        public final String gestureName;

        public final int logLevel;

        public final MotionEvent lpcEvent;

        public final PinchData pinchData;

        public final MotionEvent rpcEvent;

        public final float velocityX;

        public final float velocityY;

        public final Logger logger;

        public LogGestureTask(Logger logger, Gesture gesture, int logLevel, String gestureName, MotionEvent lpcEvent, Activity activity,
                MotionEvent rpcEvent, float velocityX, float velocityY, PinchData pinchData) {
            this.logger = logger;
            this.gesture = gesture;
            this.logLevel = logLevel;
            this.gestureName = gestureName;
            this.lpcEvent = lpcEvent;
            this.activity = activity;
            this.rpcEvent = rpcEvent;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.pinchData = pinchData;
        }

        @Override
        public void run() {
            // Declared outside the try so that finally can pass it on; it stays null if take is
            // interrupted.
            GesturePlaceHolder gesturePlaceHolder = null;
            try {
                this.gesture.setLogLevel(this.logLevel);
                // Blocks until a placeholder is available.
                gesturePlaceHolder = Tealeaf.getGesturePlaceHolder().take();
                EventInfo eventInfo = new EventInfo();
                // A null gesture name logs the gesture without event info or touches.
                if (this.gestureName != null) {
                    eventInfo.setTlEvent(this.gestureName);
                    if (this.lpcEvent != null) {
                        // Any other action leaves the type unset.
                        if (this.lpcEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            eventInfo.setType("ACTION_DOWN");
                        } else if (this.lpcEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                            eventInfo.setType("ACTION_UP");
                        } else if (this.lpcEvent.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            eventInfo.setType("ACTION_MOVE");
                        }
                    }
                    Touch[][] touches = null;
                    if ("tap".equals(this.gestureName) || "doubleTap".equals(this.gestureName) || "tapHold".equals(this.gestureName)) {
                        // Without a touch event or a control under it the gesture is not logged
                        if (this.lpcEvent == null) {
                            // Returning from inside the try still runs finally, so the placeholder
                            // is handed back with the gesture as built so far.
                            return;
                        }
                        GestureControl control = this.logger.getGestureControl(this.activity, this.lpcEvent.getRawX(), this.lpcEvent.getRawY());
                        if (control == null) {
                            return;
                        }
                        touches = new Touch[][]{new Touch[]{new Touch(new TouchPosition(this.lpcEvent), control)}};
                        this.gesture.setTouches(touches);
                    } else if ("swipe".equals(this.gestureName)) {
                        // A swipe needs both a start event and an end event, and each must land on
                        // a control.
                        if (this.lpcEvent == null || this.rpcEvent == null) {
                            return;
                        }
                        GestureControl startControl = this.logger.getGestureControl(this.activity, this.lpcEvent.getRawX(), this.lpcEvent.getRawY());
                        GestureControl endControl = this.logger.getGestureControl(this.activity, this.rpcEvent.getRawX(), this.rpcEvent.getRawY());
                        if (startControl == null || endControl == null) {
                            return;
                        }
                        touches = new Touch[][]{new Touch[]{new Touch(new TouchPosition(this.lpcEvent), startControl), new Touch(new TouchPosition(this.rpcEvent), endControl)}};
                        this.gesture.setTouches(touches);
                        this.gesture.setVelocityX(this.velocityX);
                        this.gesture.setVelocityY(this.velocityY);
                        // The larger axis decides the direction. From (50, 400) to (250, 400):
                        // deltaX is 200 and deltaY is 0, so the direction is "right". A tie goes
                        // to the vertical branch, and zero movement gives "up".
                        float deltaY = this.rpcEvent.getRawY() - this.lpcEvent.getRawY();
                        float deltaX = this.rpcEvent.getRawX() - this.lpcEvent.getRawX();
                        if (Math.abs(deltaX) > Math.abs(deltaY)) {
                            if (deltaX > 0.0f) {
                                this.gesture.setDirection("right");
                            } else {
                                this.gesture.setDirection("left");
                            }
                        } else if (deltaY > 0.0f) {
                            this.gesture.setDirection("down");
                        } else {
                            this.gesture.setDirection("up");
                        }
                    } else if ("pinch".equals(this.gestureName)) {
                        if (this.pinchData == null) {
                            return;
                        }
                        // A pinch uses the four points from PinchData rather than the motion
                        // events, and each of the four must land on a control.
                        GestureControl startControl1 = this.logger.getGestureControl(this.activity, this.pinchData.getStartX1(), this.pinchData.getStartY1());
                        GestureControl endControl1 = this.logger.getGestureControl(this.activity, this.pinchData.getEndX1(), this.pinchData.getEndY1());
                        GestureControl startControl2 = this.logger.getGestureControl(this.activity, this.pinchData.getStartX2(), this.pinchData.getStartY2());
                        GestureControl endControl2 = this.logger.getGestureControl(this.activity, this.pinchData.getEndX2(), this.pinchData.getEndY2());
                        if (startControl1 == null || endControl1 == null || startControl2 == null || endControl2 == null) {
                            return;
                        }
                        // One row per finger, each holding that finger's start touch and then its
                        // end touch.
                        touches = new Touch[][]{new Touch[]{new Touch(new TouchPosition(this.pinchData.getStartX1(), this.pinchData.getStartY1()), startControl1), new Touch(new TouchPosition(this.pinchData.getEndX1(), this.pinchData.getEndY1()), endControl1)}, new Touch[]{new Touch(new TouchPosition(this.pinchData.getStartX2(), this.pinchData.getStartY2()), startControl2), new Touch(new TouchPosition(this.pinchData.getEndX2(), this.pinchData.getEndY2()), endControl2)}};
                        if (this.pinchData.isOpen()) {
                            this.gesture.setDirection("open");
                        } else {
                            this.gesture.setDirection("close");
                        }
                        // "onScale" replaces any ACTION_ type set earlier from the event.
                        eventInfo.setType("onScale");
                    }
                    this.gesture.setEventInfo(eventInfo);
                    // Gesture names not handled above reach this point with touches still null.
                    this.gesture.setTouches(touches);
                }
                // The gesture's JSON is written to the internal log before it is handed to the
                // cache.
                LogInternal.log(this.gesture.getJSON().toString());
                this.logger.handleGestureScreenLogging(this.activity, this.gestureName, this.gesture);
            } catch (InterruptedException e) {
                com.tl.uic.util.LogInternal.logException(e, "Tealeaf library error:  Thread interrupted when trying to log gesture.");
            } catch (Exception ex) {
                com.tl.uic.util.LogInternal.logException(ex, "Tealeaf library error:  Trying to log gesture.");
            } finally {
                // The place holder always goes back to the cache
                TLFCache.addMessage(gesturePlaceHolder);
                TLFCache.updateGesture(this.gesture, gesturePlaceHolder);
            }
        }
    }
}
