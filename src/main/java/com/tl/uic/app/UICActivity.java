package com.tl.uic.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tl.uic.ConfigReader;
import com.tl.uic.Tealeaf;
import com.tl.uic.util.UICOnGlobalLayoutListener;

/**
 * Base activity for apps that don't rely on the lifecycle callbacks: it forwards its lifecycle to
 * Tealeaf (when EnableActivityLifeCycleListener is off, as the callbacks do it otherwise) and
 * takes a screenshot and a layout once its views are laid out.
 */
public class UICActivity extends Activity {
    public boolean takeSnapshotAfterCreate = true;
    public boolean tookImage = false;
    public String logicalPageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // logicalPageName is read at this point, so a subclass has to set it before calling
        // super.onCreate() for the listener to get it.
        View root = findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new UICOnGlobalLayoutListener(this, root, logicalPageName));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The setting is read on every callback. When it is on, the lifecycle callbacks report
        // this activity, and forwarding here as well would log it twice.
        if (!ConfigReader.isConfigEnabled("EnableActivityLifeCycleListener")) {
            Tealeaf.onResume(this, logicalPageName);
        }
    }

    @Override
    protected void onPause() {
        if (!ConfigReader.isConfigEnabled("EnableActivityLifeCycleListener")) {
            Tealeaf.onPause(this, logicalPageName);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!ConfigReader.isConfigEnabled("EnableActivityLifeCycleListener")) {
            Tealeaf.onDestroy(this, logicalPageName);
        }
        super.onDestroy();
    }

    public final boolean getTakeSnapshotAfterCreate() {
        return takeSnapshotAfterCreate;
    }

    public final boolean getTookImage() {
        return tookImage;
    }

    public final void setTookImage(boolean tookImage) {
        this.tookImage = tookImage;
    }
}
