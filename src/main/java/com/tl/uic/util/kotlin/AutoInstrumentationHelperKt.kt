@file:JvmName("AutoInstrumentationHelperKt")

package com.tl.uic.util.kotlin

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment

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

            val tempFrag : List<Fragment> = fragment.childFragmentManager.fragments
            if(tempFrag.isNotEmpty() && tempFrag[0].isVisible && tempFrag[0].isMenuVisible){
                return tempFrag[0]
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
            val f = clazz.getDeclaredField(name)
            f.isAccessible = true
            // Get the OnFocusChangeListener using Reflection and update the
            // listener if it's not already been decorated
            if (f[view] != null && f[view] !is DecoratorOnFocusChangeListener) {
                val old = f[view] as View.OnFocusChangeListener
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
                f[view] = replacement
            }

        } catch (e: NoSuchFieldException) {
            // A missing or inaccessible field leaves the listener unchanged.
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
