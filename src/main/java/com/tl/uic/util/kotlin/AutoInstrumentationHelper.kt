package com.tl.uic.util.kotlin

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.ibm.eo.EOCore
import com.ibm.eo.util.LogInternal
import com.tl.uic.TealeafEOLifecycleObject
import com.tl.uic.util.TLHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.JvmStatic

class AutoInstrumentationHelper {

    companion object {
        private fun traverse(parent: ViewGroup) {
            var view: View
            val childCount: Int = parent.childCount
            // Nested ViewGroups are walked depth-first. Only EditText leaves get registered, and
            // other leaves are ignored.
            for (i in 0 until childCount) {
                view = parent.getChildAt(i)
                if (view is ViewGroup) {
                    //We got a ViewGroup, so recursive call to get all children.
                    traverse(view)
                } else if (view is EditText) {
                    TLHelper.addFocusAndRegister(
                        view,
                        CommonUtil.getActivity(view)
                    )
                    LogInternal.log("addFocusAndRegister for View:  $view")
                }
            }
        }
        @JvmStatic
        fun instrument(activity: Activity){
            //Get the root view for the activity
            val view = activity.window.decorView
            instrument(view)
        }
        @JvmStatic
        fun instrument(view: View) {
            try {
                // When EditTextEnabled is off, nothing is instrumented.
                if(!EOCore.getConfigItemBoolean("EditTextEnabled",TealeafEOLifecycleObject.getInstance())) return

                // Keyboard views are skipped by matching their simple class name.
                if ("KeyboardView" == view.javaClass.simpleName) return

                // Scanning starts from the root, not from the given view, so the whole hierarchy
                // is covered. A root that is not a ViewGroup throws, and the catch below logs it.
                val parent = view.rootView as ViewGroup

                // The walk runs on the main dispatcher, where views are read and changed, so
                // instrument returns before it finishes.
                CoroutineScope(Dispatchers.Main).launch {
                    traverse(parent)
                }

            } catch (exp: Exception) {
                com.tl.uic.util.LogInternal.logException(exp, "Error auto instrument View.")
            }
        }
    }
}
