/*
 * Holds page-load timing marks, one Long for each navigation and loading phase. getJSON copies
 * every mark into a flat JSON object, using its property name as the key. The values are stored as
 * given: nothing here checks their order or works out durations from them.
 */
package com.tl.uic.model.kotlin

import com.tl.uic.util.LogInternal
import java.io.Serializable
import org.json.JSONObject

class TLFPerformanceTiming @JvmOverloads constructor(

    var navigationStart:Long,
    var unloadEventStart: Long,
    var unloadEventEnd: Long,
    var redirectStart: Long,
    var redirectEnd: Long,
    var fetchStart: Long,
    var domainLookupStart: Long,
    var domainLookupEnd: Long,
    var connectStart: Long,
    var connectEnd: Long,
    var secureConnectionStart: Long,
    var requestStart: Long,
    var responseStart: Long,
    var responseEnd: Long,
    var domLoading: Long,
    var domInteractive: Long,
    var domContentLoadedEventStart: Long,
    var domContentLoadedEventEnd: Long,
    var domComplete: Long,
    var loadEventStart: Long,
    var loadEventEnd: Long
) : Serializable{

    fun getJSON(): JSONObject {
        val obj = JSONObject()
        // Longs can't be null, so each put stores its key. If a put throws, the error is logged
        // and the keys added so far are returned, not rethrown.
        try {
            obj.put("navigationStart", navigationStart)
            obj.put("unloadEventStart", unloadEventStart)
            obj.put("unloadEventEnd", unloadEventEnd)
            obj.put("redirectStart", redirectStart)
            obj.put("redirectEnd", redirectEnd)
            obj.put("fetchStart", fetchStart)
            obj.put("domainLookupStart", domainLookupStart)
            obj.put("domainLookupEnd", domainLookupEnd)
            obj.put("connectStart", connectStart)
            obj.put("connectEnd", connectEnd)
            obj.put("secureConnectionStart", secureConnectionStart)
            obj.put("requestStart", requestStart)
            obj.put("responseStart", responseStart)
            obj.put("responseEnd", responseEnd)
            obj.put("domLoading", domLoading)
            obj.put("domInteractive", domInteractive)
            obj.put("domContentLoadedEventStart", domContentLoadedEventStart)
            obj.put("domContentLoadedEventEnd", domContentLoadedEventEnd)
            obj.put("domComplete", domComplete)
            obj.put("loadEventStart", loadEventStart)
            obj.put("loadEventEnd", loadEventEnd)
        } catch (exp: Exception) {
            LogInternal.logException(exp, "Error creating json object for TLFPerformanceTiming.")
        }
        return obj
    }
}
