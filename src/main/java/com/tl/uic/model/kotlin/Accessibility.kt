/*
 * Holds an accessibility id, label and hint for a view. getJSON turns them into a JSON object, and
 * clean resets all three to null.
 */
package com.tl.uic.model.kotlin

import com.tl.uic.model.ModelBase
import com.tl.uic.util.LogInternal
import java.io.Serializable
import org.json.JSONObject

data class Accessibility constructor(
    override var id: String? = null,
    var label: String? = null,
    var hint: String? = null): ModelBase(),
    Serializable{

    override fun getJSON(): JSONObject {
       val obj = JSONObject()
        try{
            obj.put("id", id)
            obj.put("label", label)
            // The hint goes under the key "value". Any null field is left out, because
            // JSONObject.put with a null value removes the key.
            obj.put("value", hint)
        }catch (exp: Exception){
            LogInternal.logException(exp, "Error creating json object for Accessibility.")
        }
        return obj
    }

    override fun clean(): Boolean {
        id = null
        label = null
        hint = null
        return true
    }


}
