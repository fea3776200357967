/*
 * Takes a screenshot of a view on a background task after a delay, passing the screen name, folder
 * and file name to EnhancedImageUtil.snapShot and returning its result. Any exception is logged
 * and yields false. The optional latch is counted down in onPostCall, after the result exists, so
 * a waiting caller resumes only once the capture attempt is over.
 */
package com.tl.uic.util;

import android.view.View;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

/**
 * Class that extends from TaskCallable
 * <p>
 * This task waits for the given delay and then takes a screenshot
 */
public class ScreenShotTask extends TaskCallable<Void, Boolean> {
    public CountDownLatch latch;
    public final String screenName, folder, fileName;
    public final int delayMs;

    public final WeakReference viewRef;

    public final CountDownLatch getCountDownLatch() {
        return latch;
    }

    public final void setCountDownLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    public ScreenShotTask(View view, String screenName, String folder, String fileName, int delayMs) {

        // A weak reference lets the view be collected while the task sleeps, so get() may hand
        // snapShot a null view.
        viewRef = new WeakReference(view);
        this.screenName = screenName;
        this.folder = folder;
        this.fileName = fileName;
        this.delayMs = delayMs;
    }

    @Override
    public final Boolean onCall(@Nullable Void... params) {
        try {
            if (viewRef != null) {
                Thread.sleep(delayMs);
                return EnhancedImageUtil.snapShot((View) viewRef.get(), screenName, folder, fileName);
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in ScreenShotTask.");
        }
        return false;
    }

    @Override
    public void onPostCall(@Nullable Boolean result) {

        if(getCountDownLatch() !=null)
            getCountDownLatch().countDown();

    }

}
