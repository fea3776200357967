/*
 * Invisible view group that passes every touch event to Tealeaf, then to normal dispatch, and
 * never reports it consumed.
 */
package com.tl.uic.util.kotlin

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.ViewGroup

import com.tl.uic.Tealeaf

class CustomTouchEventViewGroup(context: Context) : ViewGroup(context) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        this.alpha = 0f
        setBackgroundColor(Color.TRANSPARENT)

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Throws ClassCastException if the context is not an Activity.
        Tealeaf.dispatchTouchEvent(context as Activity, ev)
        super.dispatchTouchEvent(ev)
        return false
    }
}
