/*
 * Carries a navigation type and a redirect count, and getJSON turns them into a JSON object with
 * two keys.
 */
package com.tl.uic.model.kotlin

import com.tl.uic.util.LogInternal
import java.io.Serializable
import org.json.JSONObject

class TLFPerformanceNavigation @JvmOverloads constructor(
    var type: TLFPerformanceNavigationType,
    var redirectCount: Long
) : Serializable{

    fun getJSON(): JSONObject{
        val obj = JSONObject()
        try{
            // Stores the inner type value, not the type object. If a put throws, the error is
            // logged and the partly filled object is returned.
            obj.put("type",type.type)
            obj.put("redirectCount",redirectCount)
        }catch (exp: Exception){
            LogInternal.logException(exp, "Error creating json object for TLFPerformanceNavigationType.")
        }
        return obj
    }
}
