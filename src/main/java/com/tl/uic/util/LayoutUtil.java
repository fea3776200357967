package com.tl.uic.util;

import android.app.Activity;
import android.text.TextUtils;

import com.ibm.eo.EOCore;
import com.tl.uic.ConfigReader;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;
import com.tl.uic.model.BaseTarget;
import com.tl.uic.model.Layout;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class responsible for handling layout settings for auto layout functionality.
 * it loads TealeafLayoutConfig.json and set the page name, logging screen settings, tracking events, and screenshot capturing values
 */
public final class LayoutUtil {
    /**
     * Key of the global entry used as a fallback when GlobalScreenSettings is absent;
     * GlobalScreenSettings always takes precedence over it.
     */
    public static final String TLF_IBM_GLOBAL_SCREEN_SETTINGS = "IBMGlobalScreenSettings";
    public static final String TLF_GLOBAL_SCREEN_SETTINGS = "GlobalScreenSettings";
    /**
     * Parsed form of layoutConfigText. It stays null until loadLayoutConfig or remoteConfigLoad
     * parses successfully, and most readers trigger loadLayoutConfig on first use.
     */
    public static JSONObject layoutConfig;
    public static String layoutConfigText;

    /**
     * thread safe singleton retrieval for LayoutUtil
     *
     * @return instance of LayoutUtil
     */
    public static LayoutUtil getInstance() {
        if (instance == null) {
            synchronized (LayoutUtil.class) {
                if (instance == null) {
                    instance = new LayoutUtil();
                }
            }
        }
        return instance;
    }

    public static volatile LayoutUtil instance;

    /**
     * Loads and lazy initializes TealeafLayoutConfig.json to get our screen configurations
     */
    public static void loadLayoutConfig() {
        try {
            // Each field is filled only while still null, so text already fetched is reused and
            // this call never overwrites a config set by remoteConfigLoad.
            if (layoutConfigText == null) {
                layoutConfigText = EOCore.getConfigItemString("AutoLayout", TealeafEOLifecycleObject.getInstance());
            }
            if (layoutConfig == null) {
                layoutConfig = new JSONObject(layoutConfigText);
            }
            // An empty object parses without error, so it gets its own log line. Unparsable text
            // ends in the catch and leaves layoutConfig null.
            if (layoutConfig.length() == 0) {
                android.util.Log.e("UICAndroid", "Please review json data in TealeafLayoutConfig.json it might not be valid json format.");
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in AutoLayout reading AutoLayout from TealeafLayoutConfig.json.");
        }
    }

    /**
     * Reloads TealeafLayoutConfig.json to get our screen configurations
     */
    public static void remoteConfigLoad() {
        try {
            // Unlike loadLayoutConfig, both fields are replaced unconditionally so a newly
            // delivered config takes effect. If parsing throws, layoutConfigText already holds the
            // new text while layoutConfig keeps the previous object.
            layoutConfigText = EOCore.getConfigItemString("AutoLayout", TealeafEOLifecycleObject.getInstance());
            layoutConfig = new JSONObject(layoutConfigText);
            if (layoutConfig.length() == 0) {
                android.util.Log.e("UICAndroid", "Please review json data in TealeafLayoutConfig.json it might not be valid json format.");
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in AutoLayout reading AutoLayout from TealeafLayoutConfig.json.");
        }
    }

    /**
     * Extract JSON object by screen name, or by layout display name
     *
     * @param layoutConfig the layout configuration to search
     * @param keyName      screen name or display name to look for
     * @return the matching JSONObject, or null if not found
     */
    public static JSONObject getJsonObject(JSONObject layoutConfig, String keyName) {
        JSONObject jsonObj;
        Iterator<String> screenNames = layoutConfig.keys();
        try {
            // A top-level key match wins. Only after that are entries searched by their
            // DisplayName, in key order, and the first match is returned.
            if (layoutConfig.has(keyName)) {
                return layoutConfig.getJSONObject(keyName);
            }

            while (screenNames.hasNext()) {
                String screenName = screenNames.next();
                // Every top-level value is cast to JSONObject. A non-object value throws, the
                // catch ends the search, and null is returned even if a later entry would match.
                jsonObj = (JSONObject) layoutConfig.get(screenName);
                if (jsonObj.has("DisplayName") && keyName.equals(jsonObj.getString("DisplayName")))
                    return layoutConfig.getJSONObject(screenName);
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in LayoutUtil getting value " + keyName + " AutoLayout from TealeafLayoutConfig.json.");
        }
        return null;
    }

    /**
     * checks if AutoLayout entry is found for screenName
     *
     * @param screenName the layout name that we are trying to find its entry under layoutConfig
     * @return Boolean on if the layout name exist or not
     */
    public static boolean isLayoutInfoFound(String screenName) {
        try {
            // If loading fails, layoutConfig stays null and getJsonObject throws. That reaches the
            // catch below, which reports the screen as found.
            if (layoutConfig == null)
                loadLayoutConfig();
            if (screenName == null) {
                return false;
            }
            if (screenName.isEmpty()) {
                return false;
            }
            JSONObject jsonObject = getJsonObject(layoutConfig, screenName);

            if (jsonObject == null) {
                return false;
            }

        } catch (Exception e) {
            LogInternal.logException(e, "Error in LayoutUtil getting value " + screenName + " AutoLayout from TealeafLayoutConfig.json.");

            // An exception counts as found, not as missing.
            return true;
        }
        return true;
    }

    /**
     * get the JSON object from the TealeafLayoutConfig.json for AutoLayout
     *
     * @param screenName the screen name that we want to retrieve its settings
     * @return JSONObject or null if not found
     */
    public static JSONObject getLayoutInfo(String screenName) {
        JSONObject layoutInfoObject;
        String globalSetting;

        try {
            if (layoutConfig == null)
                loadLayoutConfig();
            // A null, empty or unknown name falls back to the global settings key, with
            // GlobalScreenSettings preferred over IBMGlobalScreenSettings.
            if (screenName != null && !screenName.isEmpty() && getJsonObject(layoutConfig, screenName) != null) {
                globalSetting = screenName;
            } else {
                globalSetting = layoutConfig.has(TLF_GLOBAL_SCREEN_SETTINGS) ? TLF_GLOBAL_SCREEN_SETTINGS : TLF_IBM_GLOBAL_SCREEN_SETTINGS;
            }
            JSONObject globalSettings;
            if (layoutConfig.has(TLF_GLOBAL_SCREEN_SETTINGS)) {
                globalSettings = layoutConfig.getJSONObject(TLF_GLOBAL_SCREEN_SETTINGS);
            } else if (layoutConfig.has(TLF_IBM_GLOBAL_SCREEN_SETTINGS)) {
                globalSettings = layoutConfig.getJSONObject(TLF_IBM_GLOBAL_SCREEN_SETTINGS);
            } else {
                // When neither global key exists, these built-in values only fill gaps in a screen
                // entry; they are never returned on their own.
                globalSettings = new JSONObject();
                globalSettings.put("ScreenChange", true);
                globalSettings.put("DisplayName", "");
                globalSettings.put("CaptureLayoutDelay", EOCore.getConfigItemInt("DefaultAutoLayoutDelay", TealeafEOLifecycleObject.getInstance()));
                globalSettings.put("ScreenShot", true);
                globalSettings.put("numberOfWebviews", 0);
                globalSettings.put("CaptureUserEvents", true);
                globalSettings.put("CaptureScreenVisits", false);
                globalSettings.put("CaptureLayoutOn", 2);
                globalSettings.put("CaptureScreenshotOn", 0);
                android.util.Log.e("UICAndroid", "Please review json data in TealeafLayoutConfig.json it might not be valid json format.");

            }
            layoutInfoObject = null;
            // When globalSetting names a global key that is absent, the lookup fails and null is
            // returned.
            if (isLayoutInfoFound(globalSetting)) {

                layoutInfoObject = getJsonObject(layoutConfig, globalSetting);
            }

            // Only screen entries are merged; global entries are returned as they are. Keys
            // missing from the entry are copied from the global settings, and the entry's own
            // values are kept. The put writes into the object held by layoutConfig, so the merge
            // persists across calls. Example: {"ScreenShot":false} merged with
            // {"ScreenShot":true,"CaptureLayoutDelay":500} becomes
            // {"ScreenShot":false,"CaptureLayoutDelay":500}.
            if (!globalSetting.equals(TLF_IBM_GLOBAL_SCREEN_SETTINGS) && !globalSetting.equals(TLF_GLOBAL_SCREEN_SETTINGS) && layoutInfoObject != null) {
                Iterator globalSettingsKeys = globalSettings.keys();
                while (globalSettingsKeys.hasNext()) {
                    String key = (String) globalSettingsKeys.next();
                    if (!layoutInfoObject.has(key)) {
                        layoutInfoObject.put(key, globalSettings.get(key));
                    }
                }
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in LayoutUtil getting value " + screenName + " AutoLayout from TealeafLayoutConfig.json.");
            layoutInfoObject = null;
        }
        return layoutInfoObject;

    }

    /**
     * @param activity     that is being evaluated if it can capture an AutoLayout or not
     * @param friendlyName name that is being provided for the activity
     * @return always true
     */
    public static Boolean doAutoLayout(Activity activity, String friendlyName) {
        // The activity's class name is only a fallback; logLayout decides whether anything is
        // captured, and the result is true either way.
        String screenName = getScreenName(activity);
        logLayout(activity, friendlyName, screenName);
        return true;
    }

    /**
     * @param activity     that is being evaluated if it can capture an AutoLayout or not
     * @param friendlyName name that is being provided for the activity
     * @param fragment     the fragment that is being evaluated if it can capture an AutoLayout or not
     * @return always true
     */
    public static Boolean doAutoLayoutFrag(Activity activity, String friendlyName, Object fragment) {
        // The fragment's class name supplies the screen name, while the activity is still the one
        // captured.
        String screenName = getScreenName(fragment);
        logLayout(activity, friendlyName, screenName);
        return true;
    }

    /**
     * get the screen name for activity or fragment
     *
     * @param activityOrFragment activity or fragment
     * @return screen name of a object, null if object is null
     */

    public static String getScreenName(Object activityOrFragment) {
        if (activityOrFragment == null)
            return null;
        // Keeps the text after the last dot, e.g. "com.app.MainActivity" gives "MainActivity". A
        // nested class keeps its "Outer$Inner" form, unlike getSimpleName.
        return activityOrFragment.getClass().getName().substring(activityOrFragment.getClass().getName().lastIndexOf('.') + 1);
    }

    /**
     * capture autolayout; a layout delay of 10ms or less is replaced by the default delay
     *
     * @param activity     that is being evaluated if it can capture an AutoLayout or not
     * @param friendlyName name that is being provided for the activity
     * @param screenName   name gathered from the activity used for the the JSON
     */
    public static void logLayout(Activity activity, String friendlyName, String screenName) {

        if (ConfigReader.isConfigEnabled("LogViewLayoutOnScreenTransition")) {
            try {
                int delay;
                boolean canLog = false;
                String displayName;
                // Name precedence: friendlyName, then the given screenName, then the activity
                // class name. A non-empty DisplayName from the config then overrides all of them.
                if (friendlyName != null && !friendlyName.isEmpty()) {
                    screenName = friendlyName;
                } else if (screenName == null || screenName.isEmpty()) {
                    screenName = getScreenName(activity);
                }

                JSONObject jsonObject = getLayoutInfo(screenName);
                // getBoolean, getString and getInt throw if the merged entry lacks the key. The
                // catch only prints the stack trace, so no layout is logged in that case.
                if (jsonObject != null && jsonObject.getBoolean("ScreenChange"))
                    canLog = true;
                if (jsonObject == null) {
                    displayName = null;
                } else {
                    displayName = jsonObject.getString("DisplayName");
                }
                if (displayName != null && !displayName.isEmpty()) {
                    screenName = displayName;
                }
                int defaultDelay = EOCore.getConfigItemInt("DefaultAutoLayoutDelay", TealeafEOLifecycleObject.getInstance());
                if (jsonObject == null) {
                    delay = defaultDelay;
                } else {
                    delay = jsonObject.getInt("CaptureLayoutDelay");
                }
                // Delays of 10 ms or less are replaced. With 5 and a default of 500 the result is
                // 500; with 5 and a default of 0 it is 11, so the delay always ends above 10.
                if (delay <= 10) {
                    delay = defaultDelay <= 10 ? 11 : defaultDelay;
                    com.ibm.eo.util.LogInternal.log("Log screen delay value should be greater than 10ms, defaulted to " + delay);
                }
                // logs only if screen change is enabled, or if no layout settings were found
                if (canLog || jsonObject == null) {

                    Tealeaf.logScreenLayout(activity, screenName, delay, false, false);
                }

            } catch (Exception error) {
                error.printStackTrace();
            }
        }

    }

    /**
     * Verifies if server or local config canCaptureUserEvents key for the Layout
     *
     * @param activityOrFragment activity used for the screen name when no logical page name is given
     * @param logicalPageName logical page name
     * @return whether user events can be captured
     */
    public static Boolean canCaptureUserEvents(Activity activityOrFragment, String logicalPageName) {
        boolean canCaptureUserEvents = false;
        try {
            String screenName;
            // While capture is paused, no user events are captured.
            if (Tealeaf.isUsingPause()) {
                return false;
            }
            if (logicalPageName == null || logicalPageName.isEmpty()) {

                screenName = getScreenName(activityOrFragment);
            } else {
                screenName = logicalPageName;
            }
            JSONObject jsonObject = getLayoutInfo(screenName);
            if (jsonObject != null && jsonObject.has("CaptureUserEvents")) {

                canCaptureUserEvents = jsonObject.getBoolean("CaptureUserEvents");
            } else {
                canCaptureUserEvents = true;
            }
            // When screen logging is off or events are disabled, the pause is cleared and false is
            // returned without enabling screen content capture below.
            if (isLoggingTurnedForScreen(screenName) && canCaptureUserEvents) {
                com.ibm.eo.util.LogInternal.log("CaptureUserEvents " + canCaptureUserEvents + " for logical page name: " + screenName);
            } else {
                Tealeaf.pauseTealeafIsUsingPause(false);
                return false;
            }
        } catch (Exception e) {
            // After an exception, screen content capture is still enabled and the value set so far
            // is returned, which is false unless it was read before the failure.
            LogInternal.logException(e, "Error in ");
        }

        Tealeaf.updateCaptureScreenContentsEnabled(true);
        return canCaptureUserEvents;
    }

    /**
     * if the logical name should capture screen visits
     *
     * @param activityOrFragment activity or fragment used for the screen name when no logical page name is given
     * @param logicalPageName logical page name
     * @return whether screen visits can be captured
     */
    public static Boolean canCaptureScreenVisits(Object activityOrFragment, String logicalPageName) {
        boolean canCaptureScreenVisit = false;
        try {
            String screenName;
            if (logicalPageName == null || logicalPageName.isEmpty()) {

                screenName = getScreenName(activityOrFragment);
            } else {
                screenName = logicalPageName;
            }
            // isLoggingTurnedForScreen is false when no layout info exists, so an unknown screen
            // with no global entry returns false here rather than the true default below.
            if (!isLoggingTurnedForScreen(screenName)) {
                return false;
            }
            JSONObject jsonObject = getLayoutInfo(screenName);
            if (jsonObject == null || !jsonObject.has("CaptureScreenVisits")) {
                canCaptureScreenVisit = true;
            } else if (jsonObject.getBoolean("CaptureScreenVisits")) {
                canCaptureScreenVisit = true;
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in ");
        }
        return canCaptureScreenVisit;
    }

    public static int captureLayoutOn(Activity activityOrFragment, String logicalPageName) {
        // Default 2 applies when the entry lacks CaptureLayoutOn or an exception occurs; 0 is
        // returned when screen logging is off.
        int result = 2;
        try {
            String screenName;
            if (logicalPageName == null || logicalPageName.isEmpty()) {

                screenName = getScreenName(activityOrFragment);
            } else {
                screenName = logicalPageName;
            }
            if (!isLoggingTurnedForScreen(screenName)) {
                return 0;
            }
            JSONObject jsonObject = getLayoutInfo(screenName);
            if (jsonObject == null || !jsonObject.has("CaptureLayoutOn")) {
                result = 2;
            } else {
                result = jsonObject.getInt("CaptureLayoutOn");
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in ");
        }
        return result;
    }

    public static int doCaptureScreenShotsOn(Activity activityOrFragment, String logicalPageName) {
        // Default 1 applies when the entry lacks CaptureScreenshotOn or an exception occurs; 0 is
        // returned when screen logging is off.
        int result = 1;
        try {
            String screenName;
            if (logicalPageName == null || logicalPageName.isEmpty()) {

                screenName = getScreenName(activityOrFragment);
            } else {
                screenName = logicalPageName;
            }
            if (!isLoggingTurnedForScreen(screenName)) {
                return 0;
            }
            JSONObject jsonObject = getLayoutInfo(screenName);
            if (jsonObject == null || !jsonObject.has("CaptureScreenshotOn")) {
                result = 1;
            } else {
                result = jsonObject.getInt("CaptureScreenshotOn");
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in ");
        }
        return result;
    }

    public static String getAutoLayoutDisplayName(Object activityOrFragment) {

        String result = null;
        if (activityOrFragment != null) {
            try {
                if (!EOCore.getConfigItemBoolean("LogViewLayoutOnScreenTransition", TealeafEOLifecycleObject.getInstance())) {
                    return result;
                }

                // getSimpleName differs from getScreenName for nested classes ("Inner" versus
                // "Outer$Inner"), so an entry keyed by the latter is not matched here.
                String className = activityOrFragment.getClass().getSimpleName();
                JSONObject jsonObject = getLayoutInfo(className);
                if (jsonObject == null) {
                    result = null;
                } else {
                    // getString throws when DisplayName is missing, which leaves result null. An
                    // empty DisplayName falls back to the class name.
                    result = jsonObject.getString("DisplayName");
                }
                if (TextUtils.isEmpty(result)) {
                    result = className;
                }
            } catch (Exception e) {
                LogInternal.logException(e, "Error in ");
            }
        }
        return result;
    }

    public static JSONArray getMaskIdList(Object activityOrFragment) {

        JSONArray result = null;
        if (activityOrFragment != null) {
            try {
                if (!EOCore.getConfigItemBoolean("LogViewLayoutOnScreenTransition", TealeafEOLifecycleObject.getInstance())) {
                    return result;
                }

                String className = activityOrFragment.getClass().getSimpleName();
                JSONObject jsonObject = getLayoutInfo(className);
                if (jsonObject == null) {
                    return null;
                } else {
                    // This throws when Masking or MaskIdList is absent; the exception is logged
                    // and null is returned.
                    result = jsonObject.getJSONObject("Masking").getJSONArray("MaskIdList");
                }
            } catch (Exception e) {
                LogInternal.logException(e, "Error in ");
            }
        }
        return result;
    }

    public static JSONArray getControlsJsonArray(Layout layout) {
        JSONArray controls = new JSONArray();

        if (layout != null && layout.getControls() != null) {
            List<BaseTarget> baseTargetList = layout.getControls();

            if (baseTargetList != null && baseTargetList.size() > 0) {
                for (int i = 0; i < baseTargetList.size(); i++) {
                    BaseTarget baseTarget = baseTargetList.get(i);
                    controls.put(baseTarget.getJSON());
                }
            }
        }
        return controls;
    }

    public static boolean canTakeScreenShot(Object activityOrFragment, String logicalPageName) {
        try {
            String screenName;
            boolean  result = false;
            if (logicalPageName == null || logicalPageName.isEmpty()) {
                screenName = getScreenName(activityOrFragment);
            } else {
                screenName = logicalPageName;
            }
            if (!isLoggingTurnedForScreen(screenName)) {
                return false;
            }
            JSONObject jsonObject = getLayoutInfo(screenName);
            if (jsonObject == null || !jsonObject.has("ScreenShot")) {
                result = true;
            } else {
                result = jsonObject.getBoolean("ScreenShot");
            }
            return result;

        } catch (JSONException e) {

            e.printStackTrace();
            return false;
        }

    }

    public static boolean isLoggingTurnedForScreen(String screenName) {
        // Defaults to true when the entry has no ScreenChange key, but returns false when no
        // layout info exists.
        boolean status = true;
        try {
            JSONObject jsonObject = getLayoutInfo(screenName);
            if (jsonObject == null) {
                return false;
            } else if (jsonObject.has("ScreenChange")) {
                status = jsonObject.getBoolean("ScreenChange");
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in ");
        }
        return status;
    }

    public static Boolean canCaptureGestureSwipe(Activity activityOrFragment) {
        // Swipes need user event capture first; they are then captured only when the entry
        // declares no web views.
        if (!canCaptureUserEvents(activityOrFragment, Tealeaf.getCurrentLogicalPageName())) {
            return false;
        }
        int numOfWebViews = 0;
        JSONObject jsonObject;
        try {
            jsonObject = getLayoutInfo(Tealeaf.getCurrentLogicalPageName());
            // A missing key or an exception counts as zero web views.
            if (jsonObject != null && jsonObject.has("NumberOfWebViews")) {
                numOfWebViews = jsonObject.getInt("NumberOfWebViews");
            } else {
                numOfWebViews = 0;
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error in ");
        }
        return numOfWebViews == 0 ? true : false;

    }

}
