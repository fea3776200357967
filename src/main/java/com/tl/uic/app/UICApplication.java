package com.tl.uic.app;

import android.app.Application;

import com.tl.uic.Tealeaf;

/**
 * Tealeaf application class
 */
public class UICApplication extends Application {

    public Tealeaf tealeaf;
    /**
     * Returns null until onCreate has run.
     */
    public final Tealeaf getTealeaf() {
        return tealeaf;
    }

    public UICApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // super.onCreate runs first, then this application instance is handed to Tealeaf.
        tealeaf = new Tealeaf(this);
    }

    @Override
    public void onLowMemory() {
        // Let Tealeaf react to low memory first.
        Tealeaf.onLowMemory();

        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // If the application is being terminated then disable Tealeaf.
        Tealeaf.disable();

        super.onTerminate();
    }
}
