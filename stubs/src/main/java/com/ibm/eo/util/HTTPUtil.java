/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.util;

import android.webkit.CookieManager;

/**
 * Cookie helpers around android.webkit.CookieManager.
 */
public final class HTTPUtil {
    private HTTPUtil() {
    }

    public static CookieManager getCookieManagerInstance() {
        try {
            return CookieManager.getInstance();
        } catch (Exception e) {
            LogInternal.logException("EOCore", e, "No cookie manager");
            return null;
        }
    }

    /**
     * Returns the cookie text trimmed and without line breaks, which a header must not hold.
     */
    public static String validateData(String data) {
        return data == null ? null : data.replaceAll("[\\r\\n]", "").trim();
    }

    public static void syncCookieSyncManagerInstance() {
        CookieManager cookieManager = getCookieManagerInstance();
        if (cookieManager != null) {
            cookieManager.flush();
        }
    }
}
