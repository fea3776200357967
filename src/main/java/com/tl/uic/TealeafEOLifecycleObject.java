/*
 * Connects the Tealeaf library to the EOCore framework through a lazily created singleton. init
 * enables EOCore for the application and passes the singleton to EOCore under the name "Tealeaf";
 * the other methods answer EOCore callbacks by delegating to Tealeaf and TLFCache. For outgoing
 * requests it builds headers and a cookie string from library state and config items. For
 * responses it stores Set-Cookie values in the cookie manager and starts a session when a cookie
 * carries the configured parameter with a new value. Each config lookup passes the singleton as
 * the module.
 */
package com.tl.uic;

import android.app.Application;
import android.os.Build;

import com.ibm.eo.EOCore;
import com.ibm.eo.EOLifecycleObject;
import com.ibm.eo.util.HTTPUtil;
import com.ibm.eo.util.LogInternal;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public final class TealeafEOLifecycleObject implements EOLifecycleObject {

    public static volatile TealeafEOLifecycleObject instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TealeafEOLifecycleObject getInstance() {
        if (instance == null) {
            instance = new TealeafEOLifecycleObject();
        }
        return instance;
    }

    public void init(Application application) {
        EOCore.enable(application);
        EOCore.addModule(getInstance().name(), getInstance());
    }

    public String name() {
        return "Tealeaf";
    }

    /**
     * Disabling terminates Tealeaf and returns its result, while enable below always reports
     * success.
     */
    public boolean disable() {
        return Tealeaf.terminate();
    }

    public boolean enable() {
        return true;
    }

    public boolean isEnabled() {
        return Tealeaf.isEnabled();
    }

    /**
     * Adds to the map returned by getAdditionalHeaders, or to a new map when that is null, so app
     * headers with the same names as library headers are overwritten.
     */
    public HashMap<String, String> httpHeaders(String TLTSID, String host) {
        HashMap<String, String> appHeaders = Tealeaf.getAdditionalHeaders();
        if (appHeaders == null) {
            appHeaders = new HashMap<>();
        }
        appHeaders.put("X-Tealeaf", "device (Android) Lib/" + Tealeaf.getLibraryVersion());
        appHeaders.put("X-Tealeaf-Property", Tealeaf.getHttpXTealeafProperty());
        appHeaders.put("X-TEALEAF_HASUICDATA", String.valueOf(TLFCache.testHasUICData(host)));
        // A null or false AddMessageTypeHeader adds nothing; otherwise the header named by
        // MessageTypeHeader is set to "true" or "false" from testMessageType.
        if (Boolean.TRUE.equals(EOCore.getConfigItemBoolean("AddMessageTypeHeader", TealeafEOLifecycleObject.getInstance()))) {
            if (Boolean.TRUE.equals(TLFCache.testMessageType(host, Boolean.TRUE))) {
                appHeaders.put(EOCore.getConfigItemString("MessageTypeHeader", TealeafEOLifecycleObject.getInstance()), "true");
            } else {
                appHeaders.put(EOCore.getConfigItemString("MessageTypeHeader", TealeafEOLifecycleObject.getInstance()), "false");
            }
        }
        String messageTypes = TLFCache.getMessageTypes(host);
        if (messageTypes != null) {
            appHeaders.put("X-Tealeaf-MessageTypes", messageTypes);
        }
        appHeaders.put("X-Tealeaf-SaaS-TLTSID", TLTSID);
        String appKey = EOCore.getConfigItemString("AppKey", TealeafEOLifecycleObject.getInstance());
        // A null or empty AppKey adds no header.
        if (!(appKey == null || appKey.isEmpty())) {
            appHeaders.put("X-Tealeaf-SaaS-AppKey", appKey);
        }
        // When disableTLTDID is true the device id header is left out.
        if (Boolean.TRUE.equals(EOCore.getConfigItemBoolean("disableTLTDID", TealeafEOLifecycleObject.getInstance()))) {
            return appHeaders;
        }
        appHeaders.put("X-Tealeaf-TLTDID", Tealeaf.getDeviceId());
        return appHeaders;
    }

    /**
     * For example, cookie "a=1" and device id "d" give "a=1;TLTDID=d", unless disableTLTDID is
     * true.
     */
    public String cookies(String host) {
        String tlCookie = Tealeaf.getTLCookie(host);
        Boolean disableTLTDID = EOCore.getConfigItemBoolean("disableTLTDID", TealeafEOLifecycleObject.getInstance());
        if (Boolean.TRUE.equals(disableTLTDID)) {
            return tlCookie;
        }
        return tlCookie + ";TLTDID=" + Tealeaf.getDeviceId();
    }

    /**
     * The last header whose name matches Set-Cookie, ignoring case, wins; with no cookies the
     * method returns true without touching the cookie manager.
     */
    public boolean postResponse(HttpURLConnection connection, String requestHost) {
        List<String> list = null;
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(entry.getKey())) {
                list = entry.getValue();
            }
        }
        if (list == null || list.isEmpty()) {
            return true;
        }
        String compare;
        // English remains the locale if reading the app's locale throws.
        Locale locale = Locale.ENGLISH;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = Tealeaf.getApplication().getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = Tealeaf.getApplication().getResources().getConfiguration().locale;
            }
        } catch (Exception e) {
            LogInternal.logException(getInstance().name(), e, "TealeafMod Library Error: Trying to get Locale defaulted to us ");
        }
        if (EOCore.getConfigItemString("CookieParam", getInstance()) == null) {
            compare = null;
        } else {
            compare = EOCore.getConfigItemString("CookieParam", getInstance()).toLowerCase(locale);
        }
        // Each cookie is stored for the host first. A session starts only when CookieParam is set,
        // the cookie contains it ignoring case, and it lacks the current session id: with
        // CookieParam "TLTSID", cookie "TLTSID=abc; Path=/" and current id "xyz", part
        // "TLTSID=abc" starts session "abc".
        for (String cookie : list) {
            Objects.requireNonNull(HTTPUtil.getCookieManagerInstance()).setCookie(requestHost, HTTPUtil.validateData(cookie));
            if (!(compare == null || !cookie.toLowerCase(locale).contains(compare) || cookie.contains(Tealeaf.getCurrentSessionId()))) {
                for (String part : cookie.split(";")) {
                    // This match is case-sensitive, unlike the test above. A part with no value
                    // after the equals sign starts no session.
                    if (part.contains(EOCore.getConfigItemString("CookieParam", getInstance())) && part.split("=").length > 1) {
                        Tealeaf.startSession(part.split("=")[1]);
                    }
                }
            }
        }
        // Cookies are synced once after all are set, and the response is always accepted.
        HTTPUtil.syncCookieSyncManagerInstance();
        return true;
    }

    /**
     * Refreshes orientation without a specific value.
     */
    public void displayUpdate() {
        TLFCache.updateOrientation(null);
    }

    public void applicationInBackground() {
        Tealeaf.onPauseNoActivityInForeground();
    }
}
