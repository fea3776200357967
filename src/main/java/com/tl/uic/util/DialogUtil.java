package com.tl.uic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.ibm.eo.EOCore;
import com.tl.uic.ConfigReader;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;

/**
 * Helpers that show AlertDialogs and log them, because dialogs do not follow the Activity
 * lifecycle.
 */
public final class DialogUtil {
    /**
     * Holds the last dialog shown through this class; both listeners read it when they fire, so
     * showing a second dialog redirects logging of the first to the second.
     */
    public static AlertDialog currentDialog;

    /**
     * <p>
     * This is an overload of the <code>showDialog(Context context, AlertDialog
     * dialog)</code> method Android Dialogs do not follow the conventional Android
     * Activity lifecycle... This helper method will help us automatically log the
     * Dialog Screen View.
     * </p>
     *
     * @param context <p>
     *                The application context in which the dialog is created
     *                </p>
     * @param title   <p>
     *                The text to be displayed as the title of the dialog
     *                </p>
     * @param msg     <p>
     *                The text to be displayed as the message of the dialog
     *                </p>
     */
    public static void showDialog(Context context, String title, String msg, String buttonText) {

        // On a button click, logs the dialog event, then logs the screen layout again under the
        // current logical page name after the configured delay.
        DialogInterface.OnClickListener cancelListener = (dialog, which) -> {
            Tealeaf.logDialogEvent((AlertDialog) dialog, which);
            // Log the LogicalPageName onclick Logical Name
            int autoLayoutLoggingDelay = EOCore.getConfigItemInt("DefaultAutoLayoutDelay",
                    TealeafEOLifecycleObject.getInstance());
            Tealeaf.logScreenLayout(DialogUtil.getActivity(context), Tealeaf.getCurrentLogicalPageName(),
                    autoLayoutLoggingDelay);
        };

        // Runs after show(), once the dialog window exists, so logDialog can reach its decor view.
        DialogInterface.OnShowListener cancelShowListener = dialog -> DialogUtil.logDialog(context, (Dialog) dialog);

        // The listeners log the dialog they are given, so a later dialog does not take its place.
        currentDialog = new AlertDialog.Builder(context).create();

        currentDialog.setTitle(title);
        currentDialog.setMessage(msg);
        // Not cancelable, so the negative button is the only way to close it and its click is
        // always logged.
        currentDialog.setCancelable(false);
        currentDialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, cancelListener);
        currentDialog.setOnShowListener(cancelShowListener);
        currentDialog.show();
    }

    /**
     * <p>
     * Android Dialogs do not follow the conventional Android Activity lifecycle...
     * This helper method will help us automatically log the Dialog Screen View.
     * </p>
     *
     * @param context <p>
     *                The application context in which the dialog is created
     *                </p>
     * @param dialog  <p>
     *                The input AlertDialog from the developer that it is
     *                generating
     *                </p>
     */
    public static void showDialog(Context context, AlertDialog dialog) {
        // Only a show listener is attached here; the click listener below is built but never set
        // on the dialog.
        DialogInterface.OnShowListener cancelShowListener = shownDialog -> DialogUtil.logDialog(context, (Dialog) shownDialog);
        DialogInterface.OnClickListener cancelListener = (clickedDialog, which) -> {
            Tealeaf.logDialogEvent((AlertDialog) clickedDialog, which);
            // Log the LogicalPageName onclick Logical Name
            int autoLayoutLoggingDelay = EOCore.getConfigItemInt("DefaultAutoLayoutDelay",
                    TealeafEOLifecycleObject.getInstance());
            Tealeaf.logScreenLayout(DialogUtil.getActivity(context), Tealeaf.getCurrentLogicalPageName(),
                    autoLayoutLoggingDelay);
        };

        // Replaces any show listener the caller set on the dialog.
        currentDialog = dialog;
        currentDialog.setOnShowListener(cancelShowListener);
        currentDialog.show();

    }

    /**
     * Logs a dialog view; inputDialog must already be showing, or getWindow() may return null.
     */
    public static void logDialog(Context context, Dialog inputDialog) {
        // Touch listeners go on every leaf view only when click logging is on in the config; the
        // screen task runs either way.
        if (ConfigReader.isConfigEnabled("ClickEventEnabled")) {
            ViewGroup root = (ViewGroup) inputDialog.getWindow().getDecorView();
            for (int i = 0; i < root.getChildCount(); i++) {
                View v = root.getChildAt(i);
                setListenersOnChildren(v);
            }

        }
        // Logging runs through TaskRunner rather than inline.
        TaskRunner.execute(new DialogLogScreenTask(DialogUtil.getActivity(context),
                Tealeaf.getCurrentLogicalPageName(), inputDialog, Tealeaf.getCurrentSessionId(), true, true));
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; returns null for the application
     * context or any chain with no Activity.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Recursively attaches a logging touch listener to every non-ViewGroup descendant; any touch
     * listener already on those views is replaced.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setListenersOnChildren(View rootView) {
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof ViewGroup) {
                    setListenersOnChildren(v);
                } else {
                    // A press is logged as one "click" when the finger is lifted.
                    v.setOnTouchListener((touchedView, event) -> {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Tealeaf.logEvent(touchedView, "click");
                        }
                        // returning false will allow event to pass through
                        // instead of consuming the event
                        return false;
                    });
                }
            }
        }
    }
}
