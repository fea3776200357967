/*
 * Passes one click to each added listener in the order they were added, so a listener added twice
 * runs twice.
 */
package com.tl.uic.util.kotlin

import android.view.View

class DecoratorOnClickListener : View.OnClickListener {
    private val listeners = mutableListOf<View.OnClickListener>()

    fun add(listener: View.OnClickListener) {
        listeners.add(listener)
    }

    override fun onClick(v: View) {
        for (listener in listeners) {
            listener.onClick(v)
        }
    }

}
