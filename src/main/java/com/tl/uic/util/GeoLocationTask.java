/*
 * Runs one delayed geolocation logging attempt as a background task. onCall sleeps for
 * LogLocationTimeout seconds when earlier tries exist, then onPostCall logs the location; a
 * received location is queued and the task closed, otherwise the location is passed to
 * updateGeoLocationTask. Afterwards it counts down the optional latch so a waiting thread can
 * continue.
 */
package com.tl.uic.util;

import androidx.annotation.Nullable;

import com.ibm.eo.EOCore;
import com.tl.uic.TLFCache;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.model.GeoLocation;

import java.util.concurrent.CountDownLatch;

/**
 * Wrapper that makes a delay between invocations of logGeoLocation task.
 */

public class GeoLocationTask extends TaskCallable<Void, Boolean> {
    public Boolean hasUpdated = false;
    public CountDownLatch countDownLatch;
    public GeoLocation geoLocation;

    final public Boolean getHasUpdated() {
        return this.hasUpdated;
    }

    final public void setHasUpdated(Boolean hasUpdated) {
        this.hasUpdated = hasUpdated;
    }

    final public GeoLocation getGeoLocation() {
        return this.geoLocation;
    }

    final public void setGeoLocation(GeoLocation geoLocation) {
        this.geoLocation = geoLocation;
    }

    public final CountDownLatch getCountDownLatch() {
        return this.countDownLatch;
    }

    public final void setCountDownLatch(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    public GeoLocationTask() {
        super();
    }

    @Override
    public final Boolean onCall(@Nullable Void... args) {
        try {
            // With LogLocationTimeout set to 5 the thread sleeps 5000 ms; while the try count is
            // zero there is no delay.
            if (Tealeaf.getInstance().getGeolocationTries() > 0) {
                // wait for the timer to finish before trying to log geolocation
                Thread.currentThread().sleep(EOCore.getConfigItemInt("LogLocationTimeout", TealeafEOLifecycleObject.getInstance()) * 1000);
            }
        } catch (Exception e) {
            com.ibm.eo.util.LogInternal.log(e.getMessage());
        }
        return Boolean.TRUE;
    }

    @Override
    public void onPostCall(@Nullable Boolean result) {
        try {
            this.setGeoLocation(Tealeaf.logGeolocation(true));

            if (this.getGeoLocation() != null) {
                if (this.getGeoLocation().isGeoLocationReceived()) {
                    TLFCache.addMessage(this.getGeoLocation());
                    Tealeaf.getInstance().closeGeoLocationTask();
                    this.setHasUpdated(true);
                } else {
                    Tealeaf.getInstance().updateGeoLocationTask(this.getGeoLocation());
                    this.setHasUpdated(true);
                }
            }
        } catch (Exception x) {
            LogInternal.logException(x, "Error in GeoLocationTask.");
        }
        // When an exception or a null location left the flag unset, the task is still updated with
        // whatever location was stored, possibly null.
        if (!this.getHasUpdated()) {
            Tealeaf.getInstance().updateGeoLocationTask(this.getGeoLocation());
            this.setHasUpdated(true);
        }

        // The latch is counted down on every path, including after an exception, so a waiter is
        // not left blocked.
        if (this.getCountDownLatch() != null) {
            this.getCountDownLatch().countDown();
        }

    }

}
