/*
 * Captures a screen layout on a background task after a fixed delay and files it in the layout
 * cache for a given session. The constructor resolves the display name and reserves a layout
 * placeholder in TLFCache at once. onCall then sleeps delayMs, asks Tealeaf.logLayoutHelper for
 * the layout, and either stores it against that placeholder or updates the placeholder and
 * schedules a delayed flush. An optional latch lets a caller wait until the task has finished,
 * whatever the outcome.
 */
package com.tl.uic.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ibm.eo.EOCore;
import com.tl.uic.TLFCache;
import com.tl.uic.Tealeaf;
import com.tl.uic.model.Layout;
import com.tl.uic.model.LayoutPlaceHolder;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

/**
 * Class that extends from TaskCallable
 *
 * This task waits for the given delay and then executes the log screen workflow
 */

public class LogScreenTask extends TaskCallable<Void, Layout> {
    public CountDownLatch latch;

    public final String displayName, sessionId;
    public final int delayMs;
    public final WeakReference activityRef;

    public final LayoutPlaceHolder placeHolder;
    public final boolean screenshotEnabled, eventsEnabled;

    public final CountDownLatch getCountDownLatch() {
        return latch;
    }

    public final void setCountDownLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    public LogScreenTask(String sessionId, Activity activity, String displayName, int delayMs, boolean screenshotEnabled, boolean eventsEnabled) {
        this.sessionId = sessionId;
        // Held weakly so a pending task does not keep the activity alive; get() can return null by
        // the time onCall runs.
        activityRef = new WeakReference(activity);
        // An empty or null name falls back to the configured DisplayName for the activity's simple
        // class name, or to that class name itself.
        this.displayName = TextUtils.isEmpty(displayName) ? LayoutUtil.getAutoLayoutDisplayName(activity) : displayName;
        this.delayMs = delayMs;
        // The placeholder is reserved here, before the delay, and is later either attached to the
        // finished layout or updated with it.
        placeHolder = TLFCache.addLayoutPlaceHolder(sessionId);
        this.screenshotEnabled = screenshotEnabled;
        this.eventsEnabled = eventsEnabled;
    }

    @Override
    public final Layout onCall(@Nullable Void... params) {
        Layout layout = null;
        try {
            if (activityRef != null) {
                Thread.sleep(delayMs);
                layout = Tealeaf.logLayoutHelper((Activity) activityRef.get(), displayName, false, screenshotEnabled, eventsEnabled);
                // A layout counts as final only when it is non-null and getCanUpdate() is false;
                // otherwise the placeholder is updated, possibly with a null layout.
                boolean isValidLayout = layout != null && !layout.getCanUpdate();
                if (isValidLayout) {
                    // If the task's session is EOCore's current session, Tealeaf's current session
                    // id is written instead; any other id is kept as given.
                    layout.setSessionId(Objects.equals(sessionId, EOCore.getCurrentSessionId()) ? Tealeaf.getCurrentSessionId() : sessionId);
                    layout.setLayoutPlaceHolder(placeHolder);
                    TLFCache.setLayout(layout);
                } else {
                    TLFCache.updateMessage(layout, placeHolder);
                    TLFCache.delayFlush(Objects.equals(sessionId, EOCore.getCurrentSessionId()) ? Tealeaf.getCurrentSessionId() : sessionId);
                }
            } else
                com.ibm.eo.util.LogInternal.log("LogScreenTask for " + displayName + " Got Garbage Collected will not have type 10");
        } catch (Exception e) {
            LogInternal.logException(e, "Error in LogScreenTask.");
        }
        finally {
            // Counting down in finally releases any waiter after success, the else branch, or an
            // exception alike.
            if(getCountDownLatch() != null)
                getCountDownLatch().countDown();
        }
        return layout;
    }

}
