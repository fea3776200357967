/*
 * Robolectric tests that drive a TestActivity through the library and check the JSON messages it
 * sends. The Collector rule gathers those messages, and tests search them by predicate. Helpers
 * find a control or gesture message by target id or event name, build MotionEvents, and advance
 * the main looper's clock with later(). The tests cover clicks, date and text capture with
 * masking, the automatic layout, tap, double tap, hold, swipe and pinch gestures, queue order,
 * layout settings and screenshots.
 */
package com.tl.uic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.ibm.eo.EOCore;
import com.tl.uic.host.R;
import com.tl.uic.model.Control;
import com.tl.uic.model.Gesture;
import com.tl.uic.model.EventInfo;
import com.tl.uic.util.LayoutUtil;
import com.tl.uic.util.kotlin.CustomTouchEventViewGroup;
import com.tl.uic.util.kotlin.DecoratorOnFocusChangeListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    /**
     * Each test reads what the library sent through this rule; find returns the first collected
     * message that matches the predicate.
     */
    @Rule
    public final Collector collector = new Collector();
    TestActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new activity is built and set up for every test, so each test starts from a fresh
        // screen and its automatic layout.
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    static JSONObject target(JSONObject control) {
        return control.optJSONObject("target");
    }

    /**
     * Matches a control message by the id of its target and the tlEvent of its event, for example
     * "button" with "click".
     */
    JSONObject control(String id, String event) {
        return collector.find(m -> m.has("target") && id.equals(target(m).optString("id"))
                && event.equals(m.optJSONObject("event").optString("tlEvent")));
    }

    @Test
    public void buttonClickIsAControl() {
        activity.findViewById(R.id.button).performClick();
        assertEquals(1, activity.clicks);
        JSONObject target = target(control("button", "click"));
        assertEquals("button", target.optString("tlType"));
        assertEquals("Pay", target.optJSONObject("currState").optString("text"));
        JSONObject position = target.optJSONObject("position");
        assertEquals(activity.findViewById(R.id.button).getWidth(), position.optInt("width"));
        assertTrue(position.has("x") && position.has("y"));
    }

    @Test
    public void datePickerDate() {
        DatePicker date = activity.findViewById(R.id.date);
        // DatePicker months count from 0, so month 1 is February. The year 2024 is a leap year,
        // which makes the 29th a valid date.
        date.updateDate(2024, 1, 29);
        Tealeaf.logEvent(date, "dateChange");
        String value = target(control("date", "dateChange")).optJSONObject("currState").optString("date");
        assertTrue(value, value.contains("Feb 29") && value.contains("2024"));
    }

    void typeAndLeave(String text) {
        EditText field = activity.findViewById(R.id.text);
        // The focus decorator is installed asynchronously, so the helper waits for it. Without the
        // wait, the focus loss could pass without a textChange being logged.
        assertNotNull(Collector.await(() -> field.getOnFocusChangeListener() instanceof DecoratorOnFocusChangeListener));
        field.requestFocus();
        field.setText(text);
        // A button is not focusable in touch mode by default. Making it so lets the focus actually
        // leave the text field, which is the moment the text is logged.
        activity.findViewById(R.id.button).setFocusableInTouchMode(true);
        activity.findViewById(R.id.button).requestFocus();
    }

    @Test
    public void textInputLoggedOnFocusLoss() {
        typeAndLeave("Ada Lovelace 1815");
        JSONObject control = control("text", "textChange");
        assertEquals("Ada Lovelace 1815", target(control).optJSONObject("currState").optString("text"));
        assertTrue(control.has("focusInOffset"));
    }

    @Test
    public void textInputMaskedWhenTheScreenSaysSo() throws Exception {
        JSONObject layout = new JSONObject(EOCore.getConfigItemString("AutoLayout", TealeafEOLifecycleObject.getInstance()));
        // Adds a TestActivity entry whose mask list names the "text" field, then reloads the
        // configuration so the next capture uses it.
        layout.put("TestActivity", new JSONObject().put("Masking", new JSONObject().put("MaskIdList", new JSONArray().put("text"))));
        EOCore.updateConfig("AutoLayout", layout.toString(), TealeafEOLifecycleObject.getInstance());
        LayoutUtil.remoteConfigLoad();
        typeAndLeave("Ada Lovelace 1815");
        // Masking keeps spaces and replaces each uppercase letter with X, each lowercase letter
        // with x and each digit with 9. For example, "Ada" becomes "Xxx" and "1815" becomes
        // "9999".
        assertEquals("Xxx Xxxxxxxx 9999", target(control("text", "textChange")).optJSONObject("currState").optString("text"));
    }

    @Test
    public void layoutOfTheActivity() {
        // No action is needed: the activity's own layout is sent when it starts.
        JSONObject found = collector.find(m -> m.has("layout"));
        JSONObject layout = found.optJSONObject("layout");
        assertEquals("TestActivity", layout.optString("name"));
        String controls = layout.optJSONArray("controls").toString();
        assertTrue(controls, controls.contains("\"id\":\"button\"") && controls.contains("\"id\":\"text\"")
                && controls.contains("\"id\":\"date\""));
    }

    static MotionEvent event(long down, int action, float x, float y) {
        // The event time is the current uptime and the meta state is 0; the down time is passed in
        // so that a stream of moves can share one gesture's start.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    static void later(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due, which is how
        // timed gesture detection sees time pass.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    View touchGroup() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The last child of the decor view is the group the library adds to catch touches; the
        // swipe part of the gesture test checks that it is a CustomTouchEventViewGroup.
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    void touch(int action, float x, float y) {
        touchGroup().dispatchTouchEvent(event(SystemClock.uptimeMillis(), action, x, y));
    }

    JSONObject gesture(String name) {
        return collector.find(m -> m.has("touches") && name.equals(m.optJSONObject("event").optString("tlEvent")));
    }

    @Test
    public void gesturesThroughTheTouchEventViewGroup() {
        View button = activity.findViewById(R.id.button);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // Five pixels inside the button's top-left corner, so the touch lands on the button.
        float x = at[0] + 5, y = at[1] + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        JSONObject tap = gesture("tap");
        assertEquals("button", tap.optJSONArray("touches").optJSONArray(0).optJSONObject(0).optJSONObject("control").optString("id"));

        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // The second tap comes 100 ms after the first, close enough for the pair to count as a
        // double tap.
        later(100);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertNotNull(gesture("doubleTap"));

        touch(MotionEvent.ACTION_DOWN, x, y);
        // The finger stays down until at least three type 11 (gesture) messages have been
        // collected, and only then lifts.
        Collector.await(() -> collector.all(11).size() >= 3);
        touch(MotionEvent.ACTION_UP, x, y);
        assertNotNull(gesture("tapHold"));

        long down = SystemClock.uptimeMillis();
        View decor = touchGroup();
        assertTrue(decor instanceof CustomTouchEventViewGroup);
        // The finger goes down 300 px below the point and moves up 60 px every 10 ms, five times,
        // ending at y. That is 300 px upward in about 50 ms, which should be read as a swipe whose
        // direction is "up".
        decor.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y + 300));
        for (int i = 1; i <= 5; i++) {
            later(10);
            decor.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x, y + 300 - 60 * i));
        }
        decor.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y));
        assertEquals("up", gesture("swipe").optString("direction"));
    }

    @Test
    public void pinchOpenAndClose() {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] start = new MotionEvent.PointerCoords[2];
        MotionEvent.PointerCoords[] end = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            start[i] = new MotionEvent.PointerCoords();
            end[i] = new MotionEvent.PointerCoords();
        }
        start[0].x = 100; start[0].y = 200; start[1].x = 120; start[1].y = 220;
        // The two pointers start about 28 px apart and end about 255 px apart (diagonals of 20 and
        // 180 px), so the first pass is an opening pinch. The second pass replays the points in
        // reverse to make a closing one.
        end[0].x = 20; end[0].y = 120; end[1].x = 200; end[1].y = 300;
        long now = SystemClock.uptimeMillis();
        // The pointer index 1 is shifted into the action, so the event is the second finger going
        // down or up.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        Tealeaf.dispatchTouchEvent(activity, MotionEvent.obtain(now, now, pointerDown, 2, properties, start, 0, 0, 1, 1, 0, 0, 0, 0));
        Tealeaf.dispatchTouchEvent(activity, MotionEvent.obtain(now, now, pointerUp, 2, properties, end, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals("open", gesture("pinch").optString("direction"));
        // Waits a second so that the closing pinch is detected as a new gesture of its own.
        later(1000);
        Tealeaf.dispatchTouchEvent(activity, MotionEvent.obtain(now, now, pointerDown, 2, properties, end, 0, 0, 1, 1, 0, 0, 0, 0));
        Tealeaf.dispatchTouchEvent(activity, MotionEvent.obtain(now, now, pointerUp, 2, properties, start, 0, 0, 1, 1, 0, 0, 0, 0));
        assertNotNull(collector.find(m -> "close".equals(m.optString("direction"))));
    }

    @Test
    public void gestureGoesBehindTheClickInTheQueue() {
        Control click = new Control();
        Gesture gesture = new Gesture();
        TLFCache.addMessage(new Gesture());
        TLFCache.addMessage(click);
        TLFCache.addMessage(new Control());
        // The custom event is added to the session queue directly, bypassing addMessage, so it
        // sits right after the second control.
        TLFCache.getSessionQueue(Tealeaf.getCurrentSessionId()).add(new com.tl.uic.model.CustomEvent());
        TLFCache.addMessage(gesture);
        java.util.List<?> queue = TLFCache.getSessionQueue(Tealeaf.getCurrentSessionId());
        // The gesture must land at the click's index plus two: behind the click and the control
        // that follows it, and ahead of the custom event.
        assertSame(gesture, queue.get(queue.indexOf(click) + 2));
    }

    @Test
    public void layoutSettingsMergeWithTheGlobalOnes() throws Exception {
        JSONObject config = new JSONObject().put("GlobalScreenSettings", new JSONObject().put("ScreenShot", true).put("CaptureLayoutDelay", 5))
                .put("Home", new JSONObject().put("ScreenShot", false));
        LayoutUtil.layoutConfig = config;
        // Home's own ScreenShot false overrides the global true, while CaptureLayoutDelay 5 is
        // inherited from the global settings. A page with no entry of its own, such as "Unknown",
        // gets the global values.
        JSONObject home = LayoutUtil.getLayoutInfo("Home");
        assertEquals(false, home.getBoolean("ScreenShot"));
        assertEquals(5, home.getInt("CaptureLayoutDelay"));
        assertEquals(true, LayoutUtil.getLayoutInfo("Unknown").getBoolean("ScreenShot"));
    }

    @Test
    public void layoutDelayOfTenMillisecondsOrLessIsRaisedToTheDefault() throws Exception {
        LayoutUtil.layoutConfig = new JSONObject().put("GlobalScreenSettings", new JSONObject().put("ScreenChange", true)
                .put("DisplayName", "").put("CaptureLayoutDelay", 5));
        EOCore.updateConfig("DefaultAutoLayoutDelay", "1500", TealeafEOLifecycleObject.getInstance());
        LayoutUtil.logLayout(activity, "Delayed", null);
        java.util.List<?> queue = TLFCache.getSessionQueue(Tealeaf.getCurrentSessionId());
        Object placeHolder = queue.get(queue.size() - 1);
        assertTrue(placeHolder instanceof com.tl.uic.model.LayoutPlaceHolder);
        // Advances the looper by 100 ms in total and waits 300 ms of real time, giving the
        // background work a chance to run.
        for (int i = 0; i < 10; i++) {
            later(10);
            Thread.sleep(30);
        }
        assertTrue(queue.contains(placeHolder));
        assertNotNull(collector.find(m -> m.has("layout") && "Delayed".equals(m.optJSONObject("layout").optString("name"))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotIsCompressedAfterTheViewIsDrawn() throws Exception {
        View red = new View(activity);
        red.setBackgroundColor(Color.RED);
        activity.addContentView(red, new ViewGroup.LayoutParams(200, 200));
        // Lets the 200 by 200 view be laid out before it is captured.
        later(10);
        Tealeaf.takeScreenShot(red, "redShot");
        Thread.sleep(300);
        JSONObject layout = collector.find(m -> m.has("layout") && "redShot".equals(m.optJSONObject("layout").optString("name")));
        byte[] jpeg = java.util.Base64.getDecoder().decode(layout.optJSONObject("layout").optJSONArray("controls").optJSONObject(0)
                .optJSONObject("image").optString("base64Image"));
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int pixel = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        // Thresholds are used instead of an exact Color.RED, so that compression can shift the
        // channels slightly without failing the test.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
    }

    @Test
    public void uicActivityTakesItsSnapshotAfterCreate() {
        TestUICActivity uicActivity = Robolectric.buildActivity(TestUICActivity.class).setup().get();
        // Requests a layout pass, after which the UIC activity takes its snapshot; the test then
        // waits for that.
        uicActivity.getWindow().getDecorView().requestLayout();
        assertNotNull(Collector.await(uicActivity::getTookImage));
        JSONObject snapshot = collector.find(m -> m.has("layout") && m.toString().contains("\"tlType\":\"canvas\"")
                && m.toString().contains("\"image\""));
        assertEquals("TestUICActivity", snapshot.optJSONObject("layout").optString("class"));
    }
}
