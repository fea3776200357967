/*
 * Builds the layout message for a dialog on a worker task. The constructor reserves a queue slot
 * at once. onCall then fills two sub-layouts on the UI thread: the activity's views under
 * "background" and the dialog's under "alert". It wraps them as the state of one "alert" control,
 * adds an optional composite screenshot, and hands the result to TLFCache to replace the slot. Web
 * view DCIDs from both sub-layouts are moved onto the outer layout so the cache knows what to wait
 * for.
 */
package com.tl.uic.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ibm.eo.EOCore;
import com.tl.uic.Logger;
import com.tl.uic.TLFCache;
import com.tl.uic.Tealeaf;
import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.Image;
import com.tl.uic.model.Layout;
import com.tl.uic.model.LayoutPlaceHolder;
import com.tl.uic.util.kotlin.CommonUtil;
import com.tl.uic.util.kotlin.TLClickDetector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Logs a shown dialog as a layout: one "alert" control holding the activity behind it
 * ("background") and the dialog's own views ("alert"), and, when asked, the dialog over the
 * dimmed activity as its image.
 */
public class DialogLogScreenTask extends TaskCallable<Void, Layout> {
    /**
     * Weak references keep the task from holding a finished activity or dialog in memory; either
     * may be gone by the time onCall runs.
     */
    public final WeakReference<Activity> activityRef;
    public final WeakReference<Dialog> dialogRef;
    public final String logicalPageName, sessionId;
    public final boolean screenshotEnabled, eventsEnabled;
    public final LayoutPlaceHolder placeHolder;

    public DialogLogScreenTask(Activity activity, String logicalPageName, Dialog dialog, String sessionId,
            boolean screenshotEnabled, boolean eventsEnabled) {
        this.activityRef = new WeakReference<>(activity);
        this.dialogRef = new WeakReference<>(dialog);
        this.logicalPageName = logicalPageName;
        this.sessionId = sessionId;
        this.screenshotEnabled = screenshotEnabled;
        this.eventsEnabled = eventsEnabled;
        // The placeholder is reserved when the task is created, not when it runs. Messages logged
        // in between therefore stay behind the dialog's layout in the queue.
        placeHolder = TLFCache.addLayoutPlaceHolder(sessionId);
    }

    @Override
    public final Layout onCall(@Nullable Void... params) {
        Activity activity = activityRef.get();
        Dialog dialog = dialogRef.get();
        // On any of these exits the placeholder is given a null message instead of a layout, so
        // its reserved slot is settled either way.
        if (!Tealeaf.isEnabled() || activity == null || dialog == null || dialog.getWindow() == null) {
            TLFCache.updateMessage(null, placeHolder);
            return null;
        }
        View dialogView = dialog.getWindow().getDecorView();
        View activityView = activity.getWindow().getDecorView();
        Layout layout = new Layout();
        Layout background = new Layout();
        Layout alert = new Layout();
        // The web views of both parts send their DCIDs for this layout
        Logger.runOnUiThread(() -> {
            Tealeaf.getLogger().fillLayout(background, layout.getId(), activity, activityView, false);
            Tealeaf.getLogger().fillLayout(alert, layout.getId(), activity, dialogView, false);
            if (eventsEnabled) {
                // Click hooks go onto the activity's views only when events are enabled.
                TLClickDetector.Companion.newInstance().hookAll((ViewGroup) activityView);
            }
        });
        BaseTarget control = new BaseTarget();
        Tealeaf.getLogger().fillTarget(control, dialogView, activity, layout.getId());
        control.setTlType("alert");
        HashMap<String, Object> state = new HashMap<>();
        state.put("background", background);
        state.put("alert", alert);
        control.setCurrentState(state);
        if (screenshotEnabled) {
            byte[] screenshot = getScreenshot(activity, dialog, dialogView);
            if (screenshot != null) {
                Image image = new Image(screenshot);
                image.setMimeExtension(EnhancedImageUtil.getImageType());
                control.setImage(image);
            }
        }
        layout.getControls().add(control);
        layout.setName(logicalPageName);
        layout.setClassName(dialog.getClass().getSimpleName());
        layout.setOrientation(EOCore.getEnvironmentalDataService().getPageOrientation());
        layout.setDeviceHeight(EOCore.getEnvironmentalDataService().getHeight());
        layout.setDeviceWidth(EOCore.getEnvironmentalDataService().getWidth());
        // The sub-layouts are never queued themselves. Their pending web views are therefore
        // copied here, and the outer layout waits for all of them.
        layout.getWebViewDCIDs().putAll(background.getWebViewDCIDs());
        layout.getWebViewDCIDs().putAll(alert.getWebViewDCIDs());
        layout.setSessionId(sessionId);
        layout.setLayoutPlaceHolder(placeHolder);
        // TLFCache queues the layout once it has a list of DCIDs for it: without web views, an
        // empty one; with them, the one their pages' DCIDs make
        if (layout.getWebViewDCIDs().isEmpty()) {
            // putIfAbsent leaves alone a list that web views may already have begun.
            TLFCache.dcidMap.putIfAbsent(layout.getId(), new ArrayList<>());
        }
        TLFCache.setLayout(layout);
        return layout;
    }

    /**
     * The dialog drawn over the dimmed activity.
     */
    public final byte[] getScreenshot(Activity activity, Dialog dialog, View dialogView) {
        byte[] activityShot = Tealeaf.getLogger().takeScreenshot(activity, logicalPageName, null, activity.getWindow().getDecorView());
        byte[] dialogShot = Tealeaf.getLogger().takeScreenshot(activity, logicalPageName, dialog, dialogView);
        if (activityShot == null || dialogShot == null) {
            return null;
        }
        Bitmap activityBitmap = BitmapFactory.decodeByteArray(activityShot, 0, activityShot.length);
        Bitmap dialogBitmap = BitmapFactory.decodeByteArray(dialogShot, 0, dialogShot.length);
        if (activityBitmap == null || dialogBitmap == null) {
            return null;
        }
        int[] location = new int[2];
        dialogView.getLocationOnScreen(location);
        return CommonUtil.Companion.bitmapsOverlay(activityBitmap, dialogBitmap, location[0], location[1]);
    }
}
