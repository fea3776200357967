package com.tl.uic.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.tl.uic.Tealeaf;
import com.tl.uic.util.kotlin.AutoInstrumentationHelperKt;
import com.tl.uic.util.kotlin.DecoratorOnFocusChangeListener;

import java.util.Date;

/**
 * Text input capture: a text field's value is logged as a control when it loses the focus.
 */
public final class TLHelper {

    private TLHelper() {
    }

    /**
     * Wraps the field's focus listener in a DecoratorOnFocusChangeListener, whose first listener
     * logs the field; a SearchView around the field gets the same for its own focus listener.
     */
    public static void addFocusAndRegister(EditText editText, Activity activity) {
        View.OnFocusChangeListener listener = editText.getOnFocusChangeListener();
        // Only a field whose listener is not already a decorator gets wrapped, so calling this
        // again for the same field leaves the existing decorator as it is.
        if (!(listener instanceof DecoratorOnFocusChangeListener)) {
            DecoratorOnFocusChangeListener decorator = new DecoratorOnFocusChangeListener();
            if (listener != null) {
                decorator.add(listener);
            }
            editText.setOnFocusChangeListener(decorator);
        }
        // Every ancestor is checked, not only the nearest, so each SearchView above the field gets
        // its own listener.
        for (ViewParent parent = editText.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof SearchView) {
                AutoInstrumentationHelperKt.setOnFocusChangeListenerWithReflection((View) parent, "mOnQueryTextFocusChangeListener");
            }
        }
    }

    /**
     * Notes when the field got the focus, and logs its text (masked where the screen says so)
     * when it loses it.
     */
    public static class CustomOnFocusListener implements View.OnFocusChangeListener {
        public long focusInOffset;

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                // Milliseconds since the session started, kept until the focus is lost; stays 0 if
                // the field never gained the focus through this listener.
                focusInOffset = new Date().getTime() - Tealeaf.getSessionStartTime();
            } else if (view instanceof EditText) {
                Tealeaf.logEvent(view, "textChange", focusInOffset);
            }
        }
    }
}
