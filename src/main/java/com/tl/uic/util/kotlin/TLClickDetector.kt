package com.tl.uic.util.kotlin

import android.view.View
import android.view.ViewGroup

import com.tl.uic.Tealeaf
import com.tl.uic.util.LogInternal

import java.lang.reflect.Field

class TLClickDetector {

    companion object {

        fun newInstance(): TLClickDetector {
            return TLClickDetector()
        }

        fun logClickEvent(view: View) {
            Tealeaf.logEvent(view, "click")
        }


        /**
         * So we don't have to modify the event callbacks, we'll wrap the original
         * OnClickListener in a TLClickListener and delegate the EventType.click
         * event after OnClick occurs.
         *
         * @param view - View which is going to be used to make a click event
         */
        @SuppressWarnings
        fun hookClickListener(view: View) {
            // Reads View's internal listener fields by reflection, so a platform change in these
            // names leads to the logged exceptions or a thrown lookup error.
            val classViewListenerInfo = "android.view.View\$ListenerInfo"
            val classView = "android.view.View"
            var field: Field?
            // get the mListenerInfo field and access it
            field = Class.forName(classView).getDeclaredField("mListenerInfo")
            if (field != null) {
                field.isAccessible = true
            }

            val listenerInfo: Any?
                listenerInfo = field?.get(view)

            try {
                field = Class.forName(classViewListenerInfo).getDeclaredField("mOnClickListener")
                // ListenerInfo is not public, so its field is made accessible too.
                field?.isAccessible = true
                if (field != null && listenerInfo != null) {
                    val origin = field.get(listenerInfo) as View.OnClickListener?
                    if (origin != null && origin !is TLClickListener) {
                        val hookedListener = TLClickListener(origin)
                        field.set(listenerInfo, hookedListener)
                    }
                } else {
                    // Without listener info a plain logging listener is set, which replaces any
                    // other click listener on the view.
                    view.setOnClickListener { v: View -> logClickEvent(v) }
                }
            } catch (e: NoSuchFieldException) {
                LogInternal.logException(e, e.message)
            } catch (e: IllegalAccessException) {
                LogInternal.logException(e, e.message)
            } catch (e: ClassNotFoundException) {
                LogInternal.logException(e, e.message)
            }

        }
    }

     /**
      * Only leaf views are hooked; a ViewGroup's own click listener is not wrapped.
      */
     fun hookAll(viewGroup: ViewGroup) {
        for (i in 0 until viewGroup.childCount) {
            val view = viewGroup.getChildAt(i)
            if (view is ViewGroup) {
                // Recurse into nested view groups
                hookAll(view)
            } else {
                hookClickListener(view)
            }
        }
    }

}
