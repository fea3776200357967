package com.tl.uic.model

import java.io.Serializable
import org.json.JSONObject

/**
 * Base of the model parts (targets, positions, styles, images, events). Every member is open, so
 * the Java parts override the ones they hold.
 */
abstract class ModelBase : Serializable {
    open var id: String? = null
    open var idType: IdType? = null
    open var type: String? = null
    open var subType: String? = null
    open var tlType: String? = null
    open var position: Position? = null

    open fun setId(propertyName: PropertyName?) {
        // A null propertyName sets id to null.
        id = propertyName?.id
    }

    // Functions, not a property: a property zIndex would compile to getZIndex()
    open fun getzIndex(): Int = -1

    /**
     * Does nothing here, and getzIndex returns -1, unless a subclass overrides them.
     */
    open fun setzIndex(zIndex: Int) {}

    abstract fun getJSON(): JSONObject?

    // Boolean? compiles to java.lang.Boolean, which the Java overrides return
    abstract fun clean(): Boolean?
}
