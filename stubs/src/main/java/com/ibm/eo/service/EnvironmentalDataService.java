/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.ibm.eo.model.OrientationData;
import com.ibm.eo.model.StorageType;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Reads the device's state from Android when asked.
 */
public class EnvironmentalDataService {
    public final Application application;
    public final BatteryReceiver batteryReceiver = new BatteryReceiver();
    public final ConnectionReceiver connectionReceiver = new ConnectionReceiver();

    public EnvironmentalDataService(Application application) {
        this.application = application;
        Intent battery = application.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            batteryReceiver.onReceive(application, battery);
        }
        application.registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        connectionReceiver.update(application);
    }

    public BatteryReceiver getBatteryReceiver() {
        return batteryReceiver;
    }

    public ConnectionReceiver getConnectionReceiver() {
        return connectionReceiver;
    }

    public long getStorage(StorageType storageType) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    public long getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public String getIpAddress() {
        return getAddress(false);
    }

    public String getIpv6Address() {
        return getAddress(true);
    }

    /**
     * The first address of that family on an interface other than loopback, or "" when none.
     */
    public String getAddress(boolean ipv6) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()
                            && (ipv6 ? address instanceof Inet6Address : address instanceof Inet4Address)) {
                        String text = address.getHostAddress();
                        int zone = text.indexOf('%');
                        return zone < 0 ? text : text.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            com.ibm.eo.util.LogInternal.logException("EOCore", e, "No network address");
        }
        return "";
    }

    public String getCarrier() {
        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ? "" : telephonyManager.getNetworkOperatorName();
    }

    /**
     * The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public int getRotation() {
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * 0 for portrait, 1 for landscape.
     */
    public int getPageOrientation() {
        return application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
    }

    public int getDeviceHeight() {
        return getHeight();
    }

    public int getDeviceWidth() {
        return getWidth();
    }

    public int getHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public int getWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public DisplayMetrics getDisplayMetrics() {
        return application.getResources().getDisplayMetrics();
    }

    /**
     * "visible" when a keyboard is out, "hidden" when not, "unknown" otherwise.
     */
    public String getKeyboardStateType() {
        switch (application.getResources().getConfiguration().keyboardHidden) {
            case Configuration.KEYBOARDHIDDEN_NO:
                return "visible";
            case Configuration.KEYBOARDHIDDEN_YES:
                return "hidden";
            default:
                return "unknown";
        }
    }

    public OrientationData createOrientationData() {
        return new OrientationData(getRotation(), getPageOrientation(), getWidth(), getHeight());
    }
}
