package com.tl.uic.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tl.uic.Tealeaf;
import com.tl.uic.javascript.JavaScriptInterface;
import com.tl.uic.util.DialogUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example host app under Robolectric and plays a short user session in it; example/run.sh
 * starts the collector stand-in first. The library posts to the PostMessageUrl setting of
 * stubs/src/main/resources/EOCoreAdvancedConfig.json, where the collector listens.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleSession {

    /**
     * Advances Robolectric's main looper and real time together in 50 ms steps, so posted UI tasks
     * run and background threads get time to work. The count rounds down: 1525 gives 30 steps
     * (1500 ms), and anything under 50 does nothing.
     */
    static void wait(int ms) {
        for (int i = 0; i < ms / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * A touch through the library's touch view group, the window's topmost view: it passes each
     * event on without taking it, so through the window it would only see the finger going down.
     */
    static void touch(ExampleActivity activity, long down, int action, float x, float y) {
        // This relies on the library's touch view group having been added to the decor view last.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.getChildAt(decor.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * The last script already answered, so one capture request is never answered twice across
     * calls.
     */
    static String answered;

    /**
     * Robolectric's web view runs no script: the page's answer to a DOM capture request, its DCID,
     * is sent as the page's script would send it.
     */
    static void answerPage(ExampleActivity activity) {
        String script = shadowOf(activity.web).getLastEvaluatedJavascript();
        // String.valueOf turns a null script into "null", which the pattern cannot match, so no
        // matcher is built on null.
        Matcher request = Pattern.compile("setDCID\\('([^']*)', dcid, '([^']*)'\\)").matcher(String.valueOf(script));
        if (script != null && !script.equals(answered) && request.find()) {
            answered = script;
            ((JavaScriptInterface) shadowOf(activity.web).getJavascriptInterface("tlBridge"))
                    .setDCID(request.group(1), "dcid-" + request.group(2).substring(0, 8), request.group(2));
        }
    }

    @Test
    public void session() {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // Gives the library time to start and ask the page for its first DOM capture before that
        // request is answered.
        wait(1500);
        answerPage(activity);
        wait(1000);

        activity.order.performClick();
        wait(1000);
        answerPage(activity);
        wait(1000);
        DialogUtil.currentDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        wait(1500);
        answerPage(activity);
        wait(1000);

        activity.name.requestFocus();
        activity.name.setText("Ada Lovelace");
        // In touch mode a button only takes focus when it is focusable there; this lets focus move
        // to it from name.
        activity.order.setFocusableInTouchMode(true);
        activity.order.requestFocus();
        activity.date.updateDate(2026, 11, 24);

        int[] at = new int[2];
        activity.order.getLocationOnScreen(at);
        long down = SystemClock.uptimeMillis();
        // A tap ten pixels inside the button's top-left corner, with down and up sharing one down
        // time.
        touch(activity, down, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
        touch(activity, down, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
        wait(500);
        down = SystemClock.uptimeMillis();
        // A horizontal drag from (50, 400) to (250, 400) in five 40 px moves, 10 ms apart on the
        // looper: dx 200, dy 0.
        touch(activity, down, MotionEvent.ACTION_DOWN, 50, 400);
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(activity, down, MotionEvent.ACTION_MOVE, 50 + 40 * i, 400);
        }
        touch(activity, down, MotionEvent.ACTION_UP, 250, 400);
        wait(1000);
        answerPage(activity);
        wait(1000);

        HashMap<String, String> data = new HashMap<>();
        data.put("items", "2");
        Tealeaf.logCustomEvent("orderPlaced", data, 1);
        wait(500);

        // to the background: the library posts what it holds
        controller.pause().stop();
        // Leaves time for the post to the collector to finish before the test ends.
        wait(3000);
    }
}
