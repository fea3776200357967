/*
 * Forwards activity lifecycle events to Tealeaf and attaches a touch-capturing view to each
 * created activity's window. onActivityCreated constructs Tealeaf when no application is
 * registered yet, instruments the activity, and, if the TouchEventEnabled config item is on, adds
 * one CustomTouchEventViewGroup to the decor root. Resume, pause and destroy run only while
 * EnableActivityLifeCycleListener is enabled. Each of these events is deduplicated by comparing
 * activity.toString() with the string stored for that event, and resume and pause clear each
 * other's stored string.
 */
package com.tl.uic.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ibm.eo.EOCore;
import com.ibm.eo.util.LogInternal;
import com.tl.uic.ConfigReader;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.util.kotlin.AutoInstrumentationHelper;
import com.tl.uic.util.kotlin.CustomTouchEventViewGroup;

/**
 * Activity Lifecycle listener class.
 * pausedActivity prevents onPause being handled multiple times in a row for the same activity.
 */
public final class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    // Current activity that has been resumed.
    public String currentResumedActivity = "";

    // Current activity that has been paused.
    public String pausedActivity = "";

    // Current activity that has been destroyed.
    public String destroyedActivity = "";

    public ActivityLifecycleHandler() {
        super();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // With no registered application, a Tealeaf is constructed from the activity's
            // application before the instrumentation and config calls that follow.
            if(Tealeaf.getApplication() == null) {
                new Tealeaf(activity.getApplication());
            }
            LogInternal.log("onActivityCreated:  " + activity.toString(), 3);
            AutoInstrumentationHelper.instrument(activity);

            // Check to see if internal TouchEvent Logging feature is turned on from app's configs
            boolean isTouchEventEnabled = EOCore.getConfigItemBoolean("TouchEventEnabled", TealeafEOLifecycleObject.getInstance());
            if (isTouchEventEnabled) {
                // The cast assumes the decor root is a ViewGroup; if it is not, the exception is
                // logged by the catch below and no touch view is added.
                ViewGroup rootViewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                CustomTouchEventViewGroup customViewGroup = new CustomTouchEventViewGroup(activity);

                boolean addOurOwnViewGroup = true;
                // The whole child list is scanned, so a root that already holds a
                // CustomTouchEventViewGroup never gets a second one.
                for (int i = 0; i < rootViewGroup.getChildCount(); i++) {
                    if (rootViewGroup.getChildAt(i) instanceof CustomTouchEventViewGroup) {
                        addOurOwnViewGroup = false;
                    }
                }

                if (addOurOwnViewGroup) {
                    rootViewGroup.addView(customViewGroup);
                }
            }
        } catch(Exception e) {
            // Any exception is logged here instead of propagating into the activity's creation.
            LogInternal.logException(EOCore.getInstance().name(), e);
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        if (ConfigReader.isConfigEnabled("EnableActivityLifeCycleListener")) {
            // Example: resume A, resume A again, and the second call is skipped; pause A clears
            // this string, so the next resume of A is forwarded.
            if (!currentResumedActivity.equals(activity.toString())) {
                Tealeaf.onResume(activity, null);
                currentResumedActivity = activity.toString();
                pausedActivity = "";
                LogInternal.log("onActivityResumed:  " + activity.toString(), 3);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(ConfigReader.isConfigEnabled("EnableActivityLifeCycleListener")) {
            if (!pausedActivity.equals(activity.toString())) {
                Tealeaf.onPause(activity, null);
                pausedActivity = activity.toString();
                // Clearing the resumed string lets a later resume of the same activity through,
                // and the resume handler clears pausedActivity in turn.
                currentResumedActivity = "";
                LogInternal.log("onActivityPause:  " + activity.toString(), 3);
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(ConfigReader.isConfigEnabled("EnableActivityLifeCycleListener")) {
            // destroyedActivity is never reset, so a destroy is skipped whenever its toString()
            // matches the last destroyed activity's.
            if (!destroyedActivity.equals(activity.toString())) {
                Tealeaf.onDestroy(activity, null);
                destroyedActivity = activity.toString();
                LogInternal.log("onActivityDestroyed:  " + activity.toString(), 3);
            }
        }
    }
}
