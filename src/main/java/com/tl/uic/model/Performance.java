/*
 * Builds a performance event that carries a navigation part and a timing part. Each constructor
 * first sets the message type to PERFORMANCE. It then takes the two parts as given, builds them
 * from a full list of timing points, or builds them from a short list that fills the middle points
 * with -1. equals and hashCode combine the superclass result with both parts and treat a null part
 * as equal only to null. getJSON extends the superclass JSON with a "performance" object holding
 * whichever parts are non-null.
 */
package com.tl.uic.model;

import com.tl.uic.model.kotlin.TLFPerformanceNavigation;
import com.tl.uic.model.kotlin.TLFPerformanceNavigationType;
import com.tl.uic.model.kotlin.TLFPerformanceTiming;
import com.tl.uic.util.LogInternal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * This class is used for creating Performance data events
 */
public final class Performance extends ClientMessageHeader implements Serializable {
    /**
     * Either part may be null, through the no-argument constructor or a setter; getJSON then
     * leaves that key out.
     */
    public TLFPerformanceNavigation navigation;
    public TLFPerformanceTiming timing;

    public Performance() {
        this.setMessageType(MessageType.PERFORMANCE);
    }

    public Performance(final TLFPerformanceNavigation nav, final TLFPerformanceTiming timing){
        this.setMessageType(MessageType.PERFORMANCE);
        this.navigation = nav;
        this.timing = timing;
    }

    /**
     * Arguments after redirectCount go to TLFPerformanceTiming in the same order, so the two
     * parameter lists must stay in step.
     */
    @SuppressWarnings("unused")
    public Performance(final TLFPerformanceNavigationType type,
                       final long redirectCount,
                       final long navigationStart,
                       final long unloadEventStart,
                       final long unloadEventEnd,
                       final long redirectStart,
                       final long redirectEnd,
                       final long fetchStart,
                       final long domainLookupStart,
                       final long domainLookupEnd,
                       final long connectStart,
                       final long connectEnd,
                       final long secureConnectionStart,
                       final long requestStart,
                       final long responseStart,
                       final long responseEnd,
                       final long domLoading,
                       final long domInteractive,
                       final long domContentLoadedEventStart,
                       final long domContentLoadedEventEnd,
                       final long domComplete,
                       final long loadEventStart,
                       final long loadEventEnd){
        this.setMessageType(MessageType.PERFORMANCE);
        this.navigation = new TLFPerformanceNavigation(type, redirectCount);
        this.timing = new TLFPerformanceTiming(navigationStart, unloadEventStart, unloadEventEnd,
                redirectStart, redirectEnd, fetchStart, domainLookupStart, domainLookupEnd,
                connectStart, connectEnd, secureConnectionStart, requestStart, responseStart,
                responseEnd, domLoading, domInteractive, domContentLoadedEventStart,
                domContentLoadedEventEnd, domComplete, loadEventStart, loadEventEnd);
    }

    public Performance(final TLFPerformanceNavigationType type,
                       final long redirectCount,
                       final long navigationStart,
                       final long unloadEventStart,
                       final long unloadEventEnd,
                       final long redirectStart,
                       final long redirectEnd,
                       final long loadEventStart,
                       final long loadEventEnd){
        this.setMessageType(MessageType.PERFORMANCE);
        this.navigation = new TLFPerformanceNavigation(type, redirectCount);
        // The 14 points from fetchStart through domComplete are passed as -1, so only the unload,
        // redirect and load-event points carry real values.
        this.timing = new TLFPerformanceTiming(navigationStart, unloadEventStart, unloadEventEnd,
                redirectStart, redirectEnd, -1, -1, -1,
                -1, -1, -1, -1, -1,
                -1, -1, -1, -1,
                -1, -1, loadEventStart, loadEventEnd);
    }

    @Override
    public int hashCode(){
        // Folds the superclass hash, then navigation, then timing, each step multiplied by 31,
        // with a null part counting as 0. This keeps the hash consistent with equals.
        return (super.hashCode()*31 +
            (navigation==null ? 0 : navigation.hashCode()))*31 +
            (timing==null ? 0 : timing.hashCode());
    }

    /**
     * Compares this performance object to another performance object
     * @param o The object to compare this performance object to
     * @return True if the two objects are equivalent, false otherwise
     */
    @Override
    public boolean equals(Object o){
        if(this==o) return true;

        // The superclass comparison runs before the type check, so header differences reject
        // first.
        if(!super.equals(o)) return false;

        if(!(o instanceof Performance)) return false;

        // Parts are compared with Objects.equals, so two null parts are equal and a null part
        // never matches a non-null one.
        Performance that = (Performance)o;

        if(!java.util.Objects.equals(that.navigation, this.navigation)) return false;
        if(!java.util.Objects.equals(that.timing, this.timing)) return false;

        return true;
    }

    public TLFPerformanceTiming getTiming() {
        return timing;
    }

    public void setTiming(final TLFPerformanceTiming timing) {
        this.timing = timing;
    }

    public TLFPerformanceNavigation getNavigation() {
        return navigation;
    }

    public void setNavigation(final TLFPerformanceNavigation navigation) {
        this.navigation = navigation;
    }

    @Override
    public JSONObject getJSON() {
        // If super.getJSON throws, obj stays null and the method returns null after logging.
        JSONObject obj = null;
        try {

            obj = super.getJSON();
            JSONObject temp = null;
            // If building a part fails, the inner catch logs the error and "performance" is still
            // attached with whatever keys were added before the failure.
            try {

                temp = new JSONObject();
                if (navigation != null)
                    temp.put("navigation", navigation.getJSON());
                if (timing != null)
                    temp.put("timing", timing.getJSON());

            } catch (Exception ex) {
                LogInternal.logException(ex, "Error creating json object for Performance.");
            }

            obj.put("performance", temp);

        } catch (Exception ex) {
            LogInternal.logException(ex, "Error creating json object for Performance.");
        }
        return obj;
    }

}
