/*
 * Wraps a click listener so that Tealeaf logs a click event after the wrapped listener runs.
 */
package com.tl.uic.util.kotlin

import android.view.View

import com.tl.uic.Tealeaf

class TLClickListener(var onClickListener: View.OnClickListener?) : View.OnClickListener {

    override fun onClick(view: View?) {
        onClickListener!!.onClick(view)
        Tealeaf.logEvent(view, "click")

    }
}
