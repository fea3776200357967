/*
 * Passes each focus change to every listener in order, starting with the
 * TLHelper.CustomOnFocusListener added at construction.
 */
package com.tl.uic.util.kotlin

import android.view.View

import com.tl.uic.util.TLHelper

class DecoratorOnFocusChangeListener: View.OnFocusChangeListener {
    private val listeners = mutableListOf<View.OnFocusChangeListener>()

    init {
        listeners.add(TLHelper.CustomOnFocusListener())
    }

    fun add(listener: View.OnFocusChangeListener) {
        listeners.add(listener)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        for (listener in listeners) {
            listener.onFocusChange(v, hasFocus)
        }
    }

    fun get(index: Int): View.OnFocusChangeListener? {
        // An index past the end returns null, and index 0 is always the listener added in init.
        if (listeners.size > index) {
            return listeners[index]
        }

        return null
    }
}
