@file:JvmName("AutoInstrumentationHelperKt")

package com.tl.uic.util.kotlin

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.ibm.eo.EOCore
import com.ibm.eo.util.LogInternal
import com.tl.uic.TealeafEOLifecycleObject
import com.tl.uic.util.TLHelper
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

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

@SuppressLint("RestrictedApi")
fun getCurrentVisibleFragment(activity: Activity): Fragment? {

    // Returns null unless the activity is both a FragmentActivity and an AppCompatActivity.
    if(activity !is FragmentActivity || activity !is AppCompatActivity)return null

    activity.supportFragmentManager.primaryNavigationFragment?.let {
        // With an added NavHostFragment as primary, its own primary child is returned, possibly
        // null, and the list scan below is skipped.
        if(it is NavHostFragment && it.isAdded){
            return it.childFragmentManager.primaryNavigationFragment
        }
    }
    // Returns the first fragment that is visible and has its menu visible. Only that fragment's
    // first child is checked, and it wins if it is visible too.
    for (fragment in activity.getSupportFragmentManager().getFragments()) {
        if (fragment.isVisible && fragment.isMenuVisible) {

            val childFragments : List<Fragment> = fragment.childFragmentManager.fragments
            if(childFragments.isNotEmpty() && childFragments[0].isVisible && childFragments[0].isMenuVisible){
                return childFragments[0]
            }
            return fragment
        }
    }
     return null
}

 /**
  * Acts only on SearchView. A null listener is left alone, and so is one already decorated, so
  * repeated calls never wrap twice.
  */
 fun setOnFocusChangeListenerWithReflection(view: View, name: String) {
    var clazz: Class<*>?


    if (view is SearchView) {
        try {
            // Get the field with the given name using Reflection
            clazz = view.javaClass
            val field = clazz.getDeclaredField(name)
            field.isAccessible = true
            // Get the OnFocusChangeListener using Reflection and update the
            // listener if it's not already been decorated
            if (field[view] != null && field[view] !is DecoratorOnFocusChangeListener) {
                val old = field[view] as View.OnFocusChangeListener
                // Create a decorator applying the
                // "decorator" pattern on the
                // View.OnFocusChangeListener class
                val replacement = DecoratorOnFocusChangeListener()
                // Add the old listener to the new replacement
                // OnFocusChangeListener to be able to call back
                // to it
                replacement.add(old)
                // Put the new listener with a back reference
                // to the old listener in the View
                field[view] = replacement
            }

        } catch (e: NoSuchFieldException) {
            // A missing or inaccessible field leaves the listener unchanged.
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
