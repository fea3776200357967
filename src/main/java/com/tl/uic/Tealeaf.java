package com.tl.uic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ibm.eo.EOCore;
import com.ibm.eo.util.LogInternal;
import com.tl.uic.app.ActivityLifecycleHandler;
import com.tl.uic.model.Connection;
import com.tl.uic.model.CustomEvent;
import com.tl.uic.model.ExceptionMessage;
import com.tl.uic.model.GeoLocation;
import com.tl.uic.model.GesturePlaceHolder;
import com.tl.uic.model.IdType;
import com.tl.uic.model.Layout;
import com.tl.uic.model.PinchData;
import com.tl.uic.model.PropertyName;
import com.tl.uic.model.Screenview;
import com.tl.uic.model.ScreenviewType;
import com.tl.uic.util.GeoLocationTask;
import com.tl.uic.util.LayoutUtil;
import com.tl.uic.util.LogScreenTask;
import com.tl.uic.util.ScreenShotTask;
import com.tl.uic.util.TLFScaleGestureDetector;
import com.tl.uic.util.TLGestureDetector;
import com.tl.uic.util.TLUncaughtExceptionHandler;
import com.tl.uic.util.TaskRunner;
import com.tl.uic.util.kotlin.AutoInstrumentationHelper;
import com.tl.uic.util.kotlin.AutoInstrumentationHelperKt;
import com.tl.uic.util.kotlin.TLClickDetector;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The library's facade. A host app starts it by naming com.tl.uic.app.UICApplication in its
 * manifest; everything else is static.
 */
public class Tealeaf {
    public static final String LIBRARY_VERSION = "1.0.0";

    public static Application application;
    public static Tealeaf instance;
    public static volatile boolean enabled = false;
    public static volatile boolean captureScreenContentsEnabled = true;
    public static volatile boolean usingPause = false;
    public static volatile String sessionId;
    public static volatile long sessionStartTime;
    public static String deviceId;
    public static String currentLogicalPageName;
    public static HashMap<String, String> additionalHeaders;
    public static final BlockingQueue<GesturePlaceHolder> gesturePlaceHolders = new LinkedBlockingQueue<>();
    public static final List<KillSwitchCallbackListener> killSwitchListeners = new ArrayList<>();
    public static final Map<Activity, GestureDetector> gestureDetectors = new WeakHashMap<>();
    public static final Map<Activity, TLFScaleGestureDetector> scaleGestureDetectors = new WeakHashMap<>();
    public static final Logger logger = new Logger();
    public static TLUncaughtExceptionHandler uncaughtExceptionHandler;
    public static ActivityLifecycleHandler activityLifecycleHandler;
    public static Application lifecycleApplication;
    public static GeoLocationTask geoLocationTask;
    public static Future<Boolean> geoLocationFuture;
    public int geolocationTries;

    /**
     * Told the kill switch's answer: true when the library must not run.
     */
    public interface KillSwitchCallbackListener {
        void onResultReady(Boolean killSwitchState);
    }

    /**
     * Starts the library for the application: the module joins the core, the activities are
     * followed, crashes are caught and a session starts.
     */
    public Tealeaf(Application application) {
        Tealeaf.application = application;
        // geoLocationTask is static, so the task started for the previous instance is stopped
        // before this instance takes over.
        if (instance != null) {
            instance.closeGeoLocationTask();
        }
        instance = this;
        TealeafEOLifecycleObject.getInstance().init(application);
        // The callbacks are registered once per Application object: building a second Tealeaf on
        // the same application would otherwise register a second handler and double every
        // lifecycle event.
        if (lifecycleApplication != application) {
            lifecycleApplication = application;
            activityLifecycleHandler = new ActivityLifecycleHandler();
            application.registerActivityLifecycleCallbacks(activityLifecycleHandler);
        }
        // enable() returns at once while enabled is true, so the flag is cleared first to make a
        // new instance always run the full start: handler, session, geolocation and kill switch.
        enabled = false;
        enable();
    }

    public static Tealeaf getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return application;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Turns capture on: the crash handler, a new session, the geolocation task, and the kill
     * switch is asked whether the library may run.
     */
    public static boolean enable() {
        // Past this check, instance is dereferenced, so enable() must not run before a Tealeaf has
        // been constructed.
        if (enabled || application == null) {
            return enabled;
        }
        enabled = true;
        uncaughtExceptionHandler = new TLUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        startSession();
        // Closing first leaves a single geolocation task and resets geolocationTries to 0, so the
        // first try of this run may queue its error.
        instance.closeGeoLocationTask();
        instance.runGeoLocationTask();
        // This runs after enabled is set, so a kill-switch answer of "0" finds the library enabled
        // and can disable it.
        checkKillSwitch();
        return true;
    }

    /**
     * Posts what is queued, then turns capture off and puts the old crash handler back.
     */
    public static boolean disable() {
        if (!enabled) {
            return false;
        }
        // The cache is emptied and the core flushed while enabled is still true; only then is
        // capture switched off.
        terminate();
        EOCore.flush();
        enabled = false;
        instance.closeGeoLocationTask();
        // The handler installed by enable() is asked to put back the handler it replaced, and is
        // dropped so that enable() installs a fresh one.
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.setDefaultUncaughtExceptionHandler();
            uncaughtExceptionHandler = null;
        }
        return true;
    }

    public static boolean terminate() {
        return TLFCache.terminate();
    }

    public static void registerKillSwitchCallbackListener(KillSwitchCallbackListener listener) {
        synchronized (killSwitchListeners) {
            killSwitchListeners.add(listener);
        }
    }

    /**
     * Asks the KillSwitchUrl of the core's settings, off the UI thread. An answer of 0 means the
     * library must not run: it disables itself. The listeners get every answer; none when the
     * URL can't be reached.
     */
    public static void checkKillSwitch() {
        // With KillSwitchEnabled off, no request is made and the listeners are never called.
        if (!EOCore.getConfigItemBoolean("KillSwitchEnabled", EOCore.getInstance())) {
            return;
        }
        String killSwitchUrl = EOCore.getConfigItemString("KillSwitchUrl", EOCore.getInstance());
        // The request runs on its own thread because Android does not allow network calls on the
        // main thread.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(killSwitchUrl).openConnection();
                // Connect and read each time out after 5000 ms, so an answer or a failure comes
                // within about 10 s.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                String answer;
                try (InputStream in = connection.getInputStream()) {
                    answer = EOCore.readAll(in).trim();
                }
                // Only the exact text "0", after trimming, disables the library. Any other answer,
                // including an empty body, leaves it running.
                Boolean killed = "0".equals(answer);
                LogInternal.log("Kill switch " + killSwitchUrl + " answered " + answer);
                if (killed) {
                    // The library is disabled before the listeners are told, so they already see
                    // isEnabled() false.
                    disable();
                }
                List<KillSwitchCallbackListener> listeners;
                synchronized (killSwitchListeners) {
                    // The list is copied under the lock and called outside it, so a listener may
                    // register another one without a ConcurrentModificationException.
                    listeners = new ArrayList<>(killSwitchListeners);
                }
                for (KillSwitchCallbackListener listener : listeners) {
                    listener.onResultReady(killed);
                }
            } catch (Exception e) {
                // A timeout, bad URL or HTTP error status ends up here: the library stays as it
                // was and no listener is told.
                LogInternal.log("Kill switch not reached: " + e);
            }
        }, "TealeafKillSwitch").start();
    }

    public static boolean isCaptureScreenContentsEnabled() {
        return captureScreenContentsEnabled;
    }

    public static void updateCaptureScreenContentsEnabled(boolean value) {
        captureScreenContentsEnabled = value;
    }

    public static boolean isUsingPause() {
        return usingPause;
    }

    public static void pauseTealeafIsUsingPause(boolean value) {
        usingPause = value;
    }

    public static String getCurrentSessionId() {
        return sessionId;
    }

    public static long getSessionStartTime() {
        return sessionStartTime;
    }

    public static String startSession() {
        // A UUID without dashes, in upper case: 32 hex characters, e.g.
        // "123e4567-e89b-12d3-a456-426614174000" becomes "123E4567E89B12D3A456426614174000".
        return startSession(UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH));
    }

    /**
     * Starts the session the server named in its cookie, or a new one.
     */
    public static String startSession(String newSessionId) {
        sessionId = newSessionId;
        sessionStartTime = new Date().getTime();
        // The message count restarts and the last page name is cleared, so the first screen view
        // of the new session is not dropped as a repeat.
        TLFCache.resetCount();
        TLFCache.lastLogicalPageName = null;
        LogInternal.log("Session started: " + newSessionId);
        return newSessionId;
    }

    /**
     * A new session after the session timeout; with checkKillSwitch the kill switch is asked again.
     */
    public static String startSession(boolean checkKillSwitch) {
        String id = startSession();
        if (checkKillSwitch) {
            checkKillSwitch();
        }
        return id;
    }

    /**
     * The library's session cookie, named by the CookieParam setting, whatever the host or
     * session asked about.
     */
    public static String getTLCookie(String hostOrSessionId) {
        // The argument is ignored. With CookieParam set to X and session ABC, this returns
        // "X=ABC".
        return EOCore.getConfigItemString("CookieParam", TealeafEOLifecycleObject.getInstance()) + "=" + sessionId;
    }

    /**
     * A random id kept in the app's preferences, so it stays the same for the app.
     */
    public static synchronized String getDeviceId() {
        // The method is synchronized so that two first callers cannot create two different ids.
        // apply() writes the preference in the background.
        if (deviceId == null) {
            SharedPreferences preferences = application.getSharedPreferences("TealeafPreferences", Context.MODE_PRIVATE);
            deviceId = preferences.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString("deviceId", deviceId).apply();
            }
        }
        return deviceId;
    }

    public static HashMap<String, String> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public static void setAdditionalHeaders(HashMap<String, String> headers) {
        additionalHeaders = headers;
    }

    public static String getLibraryVersion() {
        return LIBRARY_VERSION;
    }

    /**
     * The device and app, as X-Tealeaf-Property tells them to the server.
     */
    public static String getHttpXTealeafProperty() {
        // If the package is not found, AppVersion is sent empty. A null versionName is sent as
        // "null".
        String appVersion = "";
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogInternal.logException(TealeafEOLifecycleObject.getInstance().name(), e);
        }
        return "Manufacturer=" + Build.MANUFACTURER + ";Model=" + Build.MODEL + ";OSVersion=" + Build.VERSION.RELEASE
                + ";AppName=" + application.getPackageName() + ";AppVersion=" + appVersion
                + ";DeviceWidth=" + EOCore.getEnvironmentalDataService().getWidth()
                + ";DeviceHeight=" + EOCore.getEnvironmentalDataService().getHeight();
    }

    public static void requestManualServerPost() {
        // FALSE leaves placeholders out of the flush.
        TLFCache.flush(Boolean.FALSE);
        EOCore.flush();
    }

    /**
     * Flushes every session's queue to the core and has it post now.
     */
    public static void flushAll(boolean includePlaceholders) {
        TLFCache.flush(includePlaceholders);
        EOCore.flush();
    }

    /**
     * The activity is shown: a screen view, its clicks hooked and its layout logged.
     */
    public static void onResume(Activity activity, String logicalPageName) {
        if (!isEnabled()) {
            return;
        }
        // The visible fragment, when there is one, names the screen ahead of its activity.
        Fragment fragment = AutoInstrumentationHelperKt.getCurrentVisibleFragment(activity);
        Object screen = fragment != null ? fragment : activity;
        // The page name comes from the given name, else the auto-layout display name, else the
        // class's simple name.
        String name = logicalPageName != null ? logicalPageName : LayoutUtil.getAutoLayoutDisplayName(screen);
        currentLogicalPageName = name != null ? name : screen.getClass().getSimpleName();
        if (LayoutUtil.canCaptureScreenVisits(screen, currentLogicalPageName)) {
            TLFCache.addMessage(new Screenview(ScreenviewType.LOAD, currentLogicalPageName, null));
        }
        if (LayoutUtil.canCaptureUserEvents(activity, currentLogicalPageName)) {
            // Clicks are hooked here because the views exist by the time of resume.
            TLClickDetector.Companion.newInstance().hookAll((ViewGroup) activity.getWindow().getDecorView());
            // The views are there now: when the activity was created they were not
            AutoInstrumentationHelper.instrument(activity);
        }
        if (fragment != null) {
            // The caller's name, which may be null, is passed on rather than the name worked out
            // above.
            LayoutUtil.doAutoLayoutFrag(activity, logicalPageName, fragment);
        } else {
            LayoutUtil.doAutoLayout(activity, logicalPageName);
        }
    }

    /**
     * The activity is left: an unload screen view, then the queue is posted.
     */
    public static void onPause(Activity activity, String logicalPageName) {
        if (!isEnabled()) {
            return;
        }
        String name = logicalPageName != null ? logicalPageName : currentLogicalPageName;
        // The unload names the page that the last load named: TLFCache drops a screen view that
        // repeats the last page name, so that name is cleared around it.
        TLFCache.lastLogicalPageName = null;
        TLFCache.addMessage(new Screenview(ScreenviewType.UNLOAD, name, null));
        TLFCache.lastLogicalPageName = null;
        // The queue is posted on every pause, without placeholders.
        flushAll(false);
    }

    public static void onDestroy(Activity activity, String logicalPageName) {
        // The maps hold their keys weakly anyway; removing the activity here frees its detectors
        // at once.
        gestureDetectors.remove(activity);
        scaleGestureDetectors.remove(activity);
    }

    public static void onLowMemory() {
        if (isEnabled()) {
            flushAll(false);
        }
    }

    /**
     * The app went to the background.
     */
    public static void onPauseNoActivityInForeground() {
        if (isEnabled()) {
            flushAll(false);
        }
    }

    public static String getCurrentLogicalPageName() {
        return currentLogicalPageName;
    }

    public static boolean logCustomEvent(String eventName) {
        return logCustomEvent(eventName, null, EOCore.getDefaultLogLevel());
    }

    public static boolean logCustomEvent(String eventName, HashMap<String, String> data, int logLevel) {
        if (!isEnabled()) {
            return false;
        }
        return TLFCache.addMessage(new CustomEvent(logLevel, eventName, data));
    }

    /**
     * A crash of the app (TLUncaughtExceptionHandler then flushes and hands it on).
     */
    public static void logException(Throwable throwable) {
        if (isEnabled()) {
            TLFCache.addMessage(new ExceptionMessage(throwable, null, true));
        }
    }

    /**
     * An error of the library itself. It is queued directly: TLFCache.addMessage logs its own
     * errors through the library's error log, which calls this.
     */
    public static void logTLLibErrorException(Throwable throwable, String message) {
        try {
            // This does not check isEnabled(), so library errors are queued even while capture is
            // off.
            TLFCache.getSessionQueue(getCurrentSessionId()).add(new ExceptionMessage(throwable, message, false));
        } catch (Exception e) {
            LogInternal.logException(TealeafEOLifecycleObject.getInstance().name(), e, message);
        }
    }

    public static void logConnection(Connection connection) {
        if (isEnabled() && connection != null) {
            TLFCache.addMessage(connection);
        }
    }

    public static void logEvent(View view, String eventType) {
        logEvent(view, eventType, 0);
    }

    /**
     * Logs the view as a control; focusInOffset is when a text field got the focus.
     */
    public static void logEvent(View view, String eventType, long focusInOffset) {
        if (isEnabled() && view != null) {
            logger.logEvent(view, eventType, focusInOffset);
        }
    }

    /**
     * The pressed button of a dialog, as a control.
     */
    public static void logDialogEvent(AlertDialog dialog, int which) {
        if (isEnabled() && dialog != null) {
            View button = dialog.getButton(which);
            // getButton() gives null for a button the dialog lacks, and the dialog's decor view is
            // logged instead.
            logEvent(button != null ? button : dialog.getWindow().getDecorView(), "click");
        }
    }

    public static void takeScreenShot(View view, String name) {
        if (isEnabled() && view != null) {
            TaskRunner.execute(new ScreenShotTask(view, name, name, view.getClass().getSimpleName(), 0));
        }
    }

    /**
     * The view's id: its resource entry name, else its id number; with its xpath (class and
     * index of each ancestor) and its index in its parent as z-index.
     */
    public static PropertyName getPropertyName(View view) {
        // The xpath runs from the topmost View down. E.g. a Button that is child 2 of a
        // LinearLayout, which is child 0 of a root FrameLayout, gives
        // "[FrameLayout,0],[LinearLayout,0],[Button,2]".
        StringBuilder xPath = new StringBuilder();
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            // A parent that is not a ViewGroup, such as the window's root, counts as index 0.
            int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(current) : 0;
            xPath.insert(0, "[" + current.getClass().getSimpleName() + "," + index + "]");
            current = parent instanceof View ? (View) parent : null;
            if (current != null) {
                xPath.insert(0, ",");
            }
        }
        int zIndex = view.getParent() instanceof ViewGroup ? ((ViewGroup) view.getParent()).indexOfChild(view) : 0;
        // A view without an id is identified by its xpath alone.
        if (view.getId() == View.NO_ID) {
            return new PropertyName(xPath.toString(), IdType.XPATH, xPath.toString(), zIndex);
        }
        String id;
        try {
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            id = String.valueOf(view.getId());
        }
        return new PropertyName(id, IdType.ID, xPath.toString(), zIndex);
    }

    public static void logScreenLayout(Activity activity, String name, int delayMs) {
        logScreenLayout(activity, name, delayMs, false, false);
    }

    /**
     * Logs the activity's layout after delayMs, off the UI thread (LogScreenTask).
     */
    public static void logScreenLayout(Activity activity, String name, int delayMs, boolean screenshotEnabled,
            boolean eventsEnabled) {
        if (isEnabled() && activity != null) {
            TaskRunner.execute(new LogScreenTask(getCurrentSessionId(), activity, name, delayMs, screenshotEnabled, eventsEnabled));
        }
    }

    /**
     * The layout of the activity's shown views (all views with includeHidden); with
     * screenshotEnabled and the screen's ScreenShot setting, a screenshot as a canvas control;
     * with eventsEnabled its clicks are hooked.
     */
    public static Layout logLayoutHelper(Activity activity, String displayName, boolean includeHidden,
            boolean screenshotEnabled, boolean eventsEnabled) {
        if (!isEnabled() || activity == null) {
            return null;
        }
        View root = activity.getWindow().getDecorView();
        Layout layout = new Layout();
        layout.setName(displayName != null ? displayName : getCurrentLogicalPageName());
        layout.setClassName(activity.getClass().getSimpleName());
        layout.setOrientation(EOCore.getEnvironmentalDataService().getPageOrientation());
        layout.setDeviceHeight(EOCore.getEnvironmentalDataService().getHeight());
        layout.setDeviceWidth(EOCore.getEnvironmentalDataService().getWidth());
        layout.setStyle(Logger.getStyle(root));
        // The view tree is read on the UI thread because Android views may only be touched there.
        Logger.runOnUiThread(() -> logger.fillLayout(layout, layout.getId(), activity, root, includeHidden));
        if (screenshotEnabled && LayoutUtil.canTakeScreenShot(activity, layout.getName())) {
            logger.addScreenshot(layout, activity, null, root);
        }
        if (eventsEnabled) {
            Logger.runOnUiThread(() -> TLClickDetector.Companion.newInstance().hookAll((ViewGroup) root));
        }
        return layout;
    }

    public static BlockingQueue<GesturePlaceHolder> getGesturePlaceHolder() {
        return gesturePlaceHolders;
    }

    /**
     * Feeds the activity's touches to its gesture and pinch detectors.
     */
    public static void dispatchTouchEvent(Activity activity, MotionEvent event) {
        if (!isEnabled()) {
            return;
        }
        // Detectors are made lazily, one per activity. While capture is off, touches are not fed
        // to them.
        GestureDetector detector = gestureDetectors.get(activity);
        if (detector == null) {
            detector = new GestureDetector(activity, new TLGestureDetector(activity));
            gestureDetectors.put(activity, detector);
        }
        TLFScaleGestureDetector scaleDetector = scaleGestureDetectors.get(activity);
        if (scaleDetector == null) {
            // The scale detector keeps the page name current when it is created. A later page
            // change within the same activity keeps the old name.
            scaleDetector = new TLFScaleGestureDetector(getCurrentLogicalPageName());
            scaleGestureDetectors.put(activity, scaleDetector);
        }
        detector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event, activity);
    }

    public static void logGestureEvent(Activity activity, MotionEvent event, String gesture, String pageName) {
        if (isEnabled()) {
            logger.logGesture(activity, gesture, EOCore.getDefaultLogLevel(), pageName, event, null, 0, 0, null);
        }
    }

    public static void logFlingGestureEvent(Activity activity, MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY, String gesture, String pageName) {
        if (isEnabled()) {
            logger.logGesture(activity, gesture, EOCore.getDefaultLogLevel(), pageName, e1, e2, velocityX, velocityY, null);
        }
    }

    public static void logPinchGestureEvent(Activity activity, PinchData pinchData, String gesture, int logLevel,
            String pageName) {
        if (isEnabled()) {
            logger.logGesture(activity, gesture, logLevel, pageName, null, null, 0, 0, pinchData);
        }
    }

    /**
     * The last known location from LocationManager; without permission the message holds error
     * 201, without a fix 901. With logError the error is queued on the first try.
     */
    public static GeoLocation logGeolocation(boolean logError) {
        GeoLocation geoLocation = new GeoLocation();
        Context context = application;
        // Either fine or coarse permission is enough.
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
                || context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            geoLocation.setGeoPermission(true);
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked, and the newest fix by time wins.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                geoLocation.setLatitude(best.getLatitude());
                geoLocation.setLongitude(best.getLongitude());
                geoLocation.setAccuracy(best.getAccuracy());
                geoLocation.setGeoLocationReceived(true);
                return geoLocation;
            }
            geoLocation.setErrorCode(GeoLocation.ERROR_CODE_901);
            geoLocation.setError("location unavailable");
        }
        // An error is queued only on the first try, so retries don't repeat it. A location that
        // was found is returned without being queued here.
        if (logError && instance.geolocationTries == 0) {
            TLFCache.addMessage(geoLocation);
        }
        return geoLocation;
    }

    public int getGeolocationTries() {
        return geolocationTries;
    }

    /**
     * Runs the geolocation task again; after the first try it waits LogLocationTimeout seconds.
     */
    public void updateGeoLocationTask(GeoLocation geoLocation) {
        if (!isEnabled()) {
            return;
        }
        // The count grows with each retry; closeGeoLocationTask() sets it back to 0.
        geolocationTries++;
        runGeoLocationTask();
    }

    public void runGeoLocationTask() {
        geoLocationTask = new GeoLocationTask();
        geoLocationFuture = TaskRunner.execute(geoLocationTask);
    }

    /**
     * Ends the geolocation task; one still waiting is woken up, so it frees its thread.
     */
    public void closeGeoLocationTask() {
        if (geoLocationTask != null) {
            // The task is woken from its wait, and the future is cancelled with interrupt. The two
            // are set together in runGeoLocationTask(), so the future is there when the task is.
            geoLocationTask.cancel();
            geoLocationFuture.cancel(true);
        }
        geoLocationTask = null;
        geolocationTries = 0;
    }
}
