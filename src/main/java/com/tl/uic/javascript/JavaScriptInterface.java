package com.tl.uic.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ibm.eo.EOCore;
import com.ibm.eo.util.LogInternal;
import com.tl.uic.ConfigReader;
import com.tl.uic.TLFCache;
import com.tl.uic.Tealeaf;
import com.tl.uic.TealeafEOLifecycleObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tealeaf JavaScript interface class
 */
public class JavaScriptInterface {
    // Synchronized, as finalize removes entries from the finalizer thread.
    public static Map<Integer,String> webViewIdsMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set in the constructor; addMessage uses it unless the UseXpathId map holds an entry for this
     * WebView.
     */
    public String webViewId;

    public static Boolean hasLoaded = false;
    /**
     * Shared by all interfaces: isTLTInitialized replaces it on each call, and setTLTInitialized
     * counts down whichever latch is current when the page answers.
     */
    public static CountDownLatch tltInitLatch = null;
    /**
     * Keyed by the webViewId text the page sends back; written by setTLTInitialized and read in
     * isTLTInitialized after the latch wait.
     */
    public static final HashMap<String, Boolean> tltInitializedMap = new HashMap<>();

    // The WebView this interface is attached to.
    public WebView webView;

    public static Boolean getHasLoaded() {
        return hasLoaded;
    }

    public static void setHasLoaded(Boolean loaded) {
        hasLoaded = loaded;
    }

    public static Map<Integer, String> getWebViewIdsMap() {
        return webViewIdsMap;
    }

    /**
     * The map passed in should be synchronized, since finalize removes entries from the finalizer
     * thread.
     */
    public static void setWebViewIdsMap(Map<Integer, String> map) {
        webViewIdsMap = map;
    }

    /**
     * Default Constructor
     * @param context application context
     * @param webView WebView
     * @param webViewId WebViewId
     */
    public JavaScriptInterface(Context context, Object webView, String webViewId) {
        mContext = context;
        setWebViewId(webViewId);

        // Resolve and log the webview ID; the result is not used here.
        resolveWebViewId(webView);

        if (EOCore.getConfigItemBoolean("UseXpathId", TealeafEOLifecycleObject.getInstance())) {
            Map<Integer, String> wvIdsMap = getWebViewIdsMap();
            if (wvIdsMap == null) {
                wvIdsMap = Collections.synchronizedMap(new HashMap<>());
                setWebViewIdsMap(wvIdsMap);
            }

            // Keyed by the WebView's hashCode, so performDOMCapture and addMessage can find this
            // id again from the same WebView object.
            wvIdsMap.put(webView.hashCode(), webViewId);
        }

        if (webView instanceof WebView) {
            this.webView = (WebView) webView;
        } else {
            // this.webView stays null here, so destroyTLT posts nothing for this interface.
            LogInternal.log("JavaScriptInterface:  Unknown Widget type of " + webView.getClass().getSimpleName());
        }
        // Destroy TLT in the webview once the kill switch result is on.
        if (Tealeaf.isEnabled()) {
            // The listener is registered only if Tealeaf is enabled when this interface is built,
            // and it acts only when the kill switch result is true.
            Tealeaf.registerKillSwitchCallbackListener(new Tealeaf.KillSwitchCallbackListener() {
                @Override
                public void onResultReady(Boolean killSwitchState) {
                    if (killSwitchState) {
                        destroyTLT();
                    }
                }
            });
        }
    }

    public final void destroyTLT() {
        try {
            final String tltScript = "javascript:" +
                    "function performUICDestroy() {" +
                    "    if (typeof TLT === \"undefined\") {" +
                    "        console.log('TLT is undefined!');" +
                    "    } else if (TLT.destroy === undefined) {" +
                    "        console.log('Could not invoke TLT.destroy API!');" +
                    "    } else {" +
                    "        TLT.destroy();" +
                    "        console.log('Native: performUICDispose:');" +
                    "    } " +
                    "};" +
                    "performUICDestroy();";

            // Read once into a local so the posted lambda uses the WebView seen at this moment.
            WebView wv = this.webView;
            if (wv != null) {
                // The kill switch answers off the UI thread; the WebView is used on the main thread.
                new Handler(Looper.getMainLooper()).post(() -> wv.evaluateJavascript(tltScript, null));
            }
            LogInternal.log("JavaScriptInterface:  performUICDestroy() called.");
        } catch (Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: performUICDestroy issue.");
        }
    }

    /**
     * Register the applications callbacks to the SDK bridge.
     * @return String
     */
    public static final String hybridBridgeRegisterCallback() {
        // Marks the bridge as loaded as soon as the script text is built, before the page has run
        // it.
        setHasLoaded(true);

        // Each cbFunction calls the method of the same name on the page's tlBridge object, except
        // logCustomEventBridge, which goes to logCustomEvent, and messageRedirect, which goes to
        // addMessage.
        return "TLT.registerBridgeCallbacks([ " +
                "{enabled: true, cbType: 'screenCapture', cbFunction: function (){tlBridge.screenCapture();}}," +
                "{enabled: true, cbType: 'enableTealeafFramework', cbFunction: function (){tlBridge.enableTealeafFramework();}}," +
                "{enabled: true, cbType: 'disableTealeafFramework', cbFunction: function (){tlBridge.disableTealeafFramework();}}," +
                "{enabled: true, cbType: 'requestManualServerPost', cbFunction: function (){tlBridge.requestManualServerPost();}}," +
                "{enabled: true, cbType: 'startNewTLFSession', cbFunction: function (){tlBridge.startNewTLFSession();}}," +
                "{enabled: true, cbType: 'currentSessionId', cbFunction: function (){return tlBridge.currentSessionId()}}," +
                "{enabled: true, cbType: 'setConfigurableItem', cbFunction: function (configItem, value){return tlBridge.setConfigurableItem(configItem, value);}}," +
                "{enabled: true, cbType: 'valueForConfigurableItem', cbFunction: function (configItem){return tlBridge.valueForConfigurableItem(configItem);}}," +
                "{enabled: true, cbType: 'defaultValueForConfigurableItem', cbFunction: function (configItem){return tlBridge.defaultValueForConfigurableItem(configItem);}}," +
                "{enabled: true, cbType: 'addAdditionalHttpHeader', cbFunction: function (key, value){return tlBridge.addAdditionalHttpHeader(key, value);}}," +
                "{enabled: true, cbType: 'logCustomEventBridge', cbFunction: function (eventName, jsonData, logLevel){return tlBridge.logCustomEvent(eventName, jsonData, logLevel);}}," +
                "{enabled: true, cbType: 'messageRedirect', cbFunction: function (data){tlBridge.addMessage(data);}}]);";
    }

    /**
     * screenCapture hybrid javascript api
     */
    @JavascriptInterface
    public final void screenCapture() {
        try {
            // A screenshot needs an Activity window; any other context only logs.
            if (mContext instanceof Activity) {
                // "jsScreenCapture" marks screenshots requested from JavaScript.
                Tealeaf.takeScreenShot(((Activity) mContext).getWindow().getDecorView(), "jsScreenCapture");
                LogInternal.log("JavaScriptInterface:  screenCapture");
            } else {
                LogInternal.log("JavaScriptInterface does not have an Activity context. Cannot take screenshot");
            }
        } catch (Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: screenCapture issue.");
        }
    }

    /**
     * enableTealeafFramework hybrid javascript api
     */
    @JavascriptInterface
    public final void enableTealeafFramework() {
        if (!Tealeaf.isEnabled()) {
            Tealeaf.enable();
        }
        LogInternal.log("JavaScriptInterface:  enable Tealeaf framework");
    }

    /**
     * disableTealeafFramework hybrid javascript api
     */
    @JavascriptInterface
    public final void disableTealeafFramework() {
        if (Tealeaf.isEnabled()) {
            Tealeaf.disable();
        }
        LogInternal.log("JavaScriptInterface:  disable Tealeaf framework");
    }

    /**
     * requestManualServerPost hybrid javascript api
     */
    @JavascriptInterface
    public final void requestManualServerPost() {
        Tealeaf.requestManualServerPost();
        LogInternal.log("JavaScriptInterface:  request manual server post");
    }

    /**
     * startNewTLFSession hybrid javascript api
     */
    @JavascriptInterface
    public final void startNewTLFSession() {
        Tealeaf.startSession();
        LogInternal.log("JavaScriptInterface:  start a new session");
    }

    /**
     * currentSessionId hybrid javascript api
     */
    @JavascriptInterface
    public final String currentSessionId() {
        String sessionId = Tealeaf.getCurrentSessionId();
        LogInternal.log("JavaScriptInterface:  get current session ID = " + sessionId);
        return sessionId;
    }

    /**
     * Set the config value.
     * @param key String
     * @param value String
     */
    @JavascriptInterface
    public final boolean setConfigurableItem(String key, String value) {
        // A null or empty key returns false without touching config, and only that case is logged.
        if (key != null && key.length() > 0) {
            return EOCore.updateConfig(key, value, TealeafEOLifecycleObject.getInstance());
        }

        LogInternal.log("JavaScriptInterface:  setConfigurableItem(" + key + ", " + value + ")");
        return false;
    }

    /**
     * The value of the configuration item
     * @param key String
     * @return String
     */
    @JavascriptInterface
    public final String valueForConfigurableItem(String key) {
        String configItem = null;

        // The Tealeaf module config is checked first, then the core config; the result is null for
        // a null or empty key or when neither holds it.
        if (key != null && key.length() > 0) {
            configItem = EOCore.getConfigItemString(key, TealeafEOLifecycleObject.getInstance());
            if (configItem == null) {
                configItem = EOCore.getConfigItemString(key, EOCore.getInstance());
            }
        }

        LogInternal.log("JavaScriptInterface:  valueForConfigurableItem(" + key + ")");
        return configItem;
    }

    /**
     * The value of the configuration item
     * @param key String
     * @return String
     */
    @JavascriptInterface
    public final String defaultValueForConfigurableItem(String key) {
        String configItem = null;

        // Same two-step lookup as valueForConfigurableItem.
        if (key != null && key.length() > 0) {
            configItem = EOCore.getConfigItemString(key, TealeafEOLifecycleObject.getInstance());
            if (configItem == null) {
                configItem = EOCore.getConfigItemString(key, EOCore.getInstance());
            }
        }

        LogInternal.log("JavaScriptInterface:  defaultValueForConfigurableItem(" + key + ")");
        return configItem;
    }

    /**
     * @param key String
     * @param value String
     */
    @JavascriptInterface
    public final void addAdditionalHttpHeader(String key, String value) {
        // The map is always written back, so the first header is stored even when none existed; an
        // existing key is overwritten.
        HashMap<String, String> additionalHeaders = Tealeaf.getAdditionalHeaders();
        if (additionalHeaders == null) {
            additionalHeaders = new HashMap<>();
        }

        additionalHeaders.put(key, value);
        // The header value is left out of the log as it may hold credentials.
        LogInternal.log("JavaScriptInterface:  addAdditionalHttpHeader(" + key + ", ***)");
        Tealeaf.setAdditionalHeaders(additionalHeaders);
    }

    /**
     * Hybrid JavaScript API for logging a custom event.
     * @param eventName String
     */
    @JavascriptInterface
    public final boolean logCustomEvent(String eventName) {
        LogInternal.log("JavaScriptInterface:  logCustomEvent(" + eventName + ")");
        return Tealeaf.logCustomEvent(eventName);
    }

    /**
     * Hybrid JavaScript API for logging a custom event.
     * @param eventName String
     * @param jsonData json data
     */
    @JavascriptInterface
    public final boolean logCustomEvent(String eventName, String jsonData) {
        // Falls back to the EOCore default log level.
        return logCustomEvent(eventName, jsonData, EOCore.getDefaultLogLevel());
    }

    /**
     * Hybrid JavaScript API for logging a custom event.
     * @param eventName String
     * @param jsonData json data
     * @param logLevel int
     */
    @JavascriptInterface
    public final boolean logCustomEvent(String eventName, String jsonData, int logLevel) {
        HashMap<String, String> keyValPairs = new HashMap<>();

        // Parse the jsonData object and pass to the API.
        try {
            // Each top-level key is stored with its value as a string; malformed JSON returns
            // false before anything is logged or sent.
            Iterator<?> keys = new JSONObject(jsonData).keys();
            while( keys.hasNext() ) {
                String key = (String)keys.next();
                keyValPairs.put(key, new JSONObject(jsonData).getString(key));
            }
        } catch (JSONException e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: logCustomEvent issue.");
            return false;
        }

        LogInternal.log(String.format(Locale.getDefault(), "JavaScriptInterface:  logCustomEvent(%s, %s, %d)", eventName, jsonData, logLevel));

        return Tealeaf.logCustomEvent(eventName, keyValPairs, logLevel);
    }

    /**
     * setDCID hybrid javascript api.
     * @param webViewId WebView id String
     * @param dcid DCID String.
     * @param parentLayoutId parent web view DCID value.
     */
    @JavascriptInterface
    public final void setDCID(String webViewId, String dcid, String parentLayoutId) {
        try {
            TLFCache.setDCID(webViewId, dcid, parentLayoutId);
            // Log DCID Data
            LogInternal.log("WebView Id is: " + webViewId + ", DCID value is: " + dcid + ", parentLayoutId value is: " + parentLayoutId);
        } catch (Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: setDCID issue.");
        }
    }

    /**
     * Set variable that tracks if TLT is initialized.
     * @param value Boolean javascript string.
     */
    @JavascriptInterface
    public final void setTLTInitialized(String webViewId, String value) {
        try {
            // store the answer, then release the count down latch.
            if (JavaScriptInterface.tltInitLatch != null) {
                // Null or any text other than "true" (any case) counts as not initialized.
                Boolean valueIsInitialized = value == null ? false : Boolean.valueOf(value);
                tltInitializedMap.put(webViewId, valueIsInitialized);

                // Wakes the caller waiting in isTLTInitialized; when no latch exists, the answer
                // is not stored at all.
                JavaScriptInterface.tltInitLatch.countDown();
            }

            // Register TLT callbacks. The page calls in on the bridge's thread, and the WebView is
            // used on the main thread.
            final String registerScript = "javascript:" + hybridBridgeRegisterCallback();
            new Handler(Looper.getMainLooper()).post(() -> this.webView.loadUrl(registerScript));
        } catch (Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: setTLTInitialized issue.");
        }
    }

    /**
     * Return tltInitialized as String.
     * @param webViewObject Object
     * @return isTLTInitialized Boolean
     */
    @JavascriptInterface
    public final static Boolean isTLTInitialized(Object webViewObject) {
        Boolean isTLTInitialized = false;

        // Initialize the latch.
        JavaScriptInterface.tltInitLatch = new CountDownLatch(1);

        // Determine the webviewId available and update the webview object here. A WebView without
        // an id is "null", the text that the page sends back.
        final String webViewId = String.valueOf(resolveWebViewId(webViewObject));
        WebView webView = null;
        if (webViewObject instanceof WebView) {
            webView = (WebView) webViewObject;
        }

        String tltScript = "javascript:" +
                "function performTLTInitialized() {" +
                "    var tltResultInitialized = 'false';" +
                "    try {" +
                "         if (typeof TLT === \"undefined\") {" +
                "             console.log('TLT is undefined!');" +
                "         } else if (TLT.isInitialized === undefined) {" +
                "             console.log('TLT.isInitialized is undefined!');" +
                "         } else {" +
                "             tltResultInitialized = TLT.isInitialized().toString();" +
                "             console.log('tltResultInitialized:' + tltResultInitialized);" +
                "         }" +
                "      } catch(err) {" +
                "      }" +
                "      tlBridge.setTLTInitialized('" + escapeForJs(webViewId) + "', tltResultInitialized);" +
                "};" +
                "performTLTInitialized();";

        try {
            if (webView != null) {
                // loadUrl only queues the script; the answer arrives later through
                // setTLTInitialized while this thread waits.
                webView.loadUrl(tltScript);
            }

            // Wait the configured number of milliseconds for the result.
            int latchWaitTime = EOCore.getConfigItemInt("WebViewDelay", TealeafEOLifecycleObject.getInstance());

            // The await result is not checked: after a timeout the map is read anyway, and a
            // missing entry gives false.
            JavaScriptInterface.tltInitLatch.await(latchWaitTime, TimeUnit.MILLISECONDS);

            LogInternal.log("WebView Id is: " + webViewId + ", tltInitialized value is: " + tltInitializedMap.get(webViewId));

            // No result may have been set yet; avoid unboxing a null value.
            if (tltInitializedMap.get(webViewId) == null)
                isTLTInitialized = false;
            else
                isTLTInitialized = tltInitializedMap.get(webViewId);
        } catch (InterruptedException e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: performTLTInitialized issue.");
        }
        return isTLTInitialized;
    }

    /**
     * Perform DOM Capture
     * @param webViewObject Object
     */
    @JavascriptInterface
    public final static String performDOMCapture(Object webViewObject, String parentWebViewId) {
        String webViewId = null;

        // With UseXpathId, the id comes only from the map filled in the constructor; an
        // unregistered WebView leaves it null, which the script writes as 'null'.
        if (ConfigReader.isConfigEnabled("UseXpathId")) {
            Map<Integer, String> idsMap = getWebViewIdsMap();

            if (idsMap != null && idsMap.containsKey(webViewObject.hashCode())) {
                webViewId = idsMap.get(webViewObject.hashCode());
            }
        }
        else
            webViewId = resolveWebViewId(webViewObject);

        WebView webView = null;
        if (webViewObject instanceof WebView) {
            webView = (WebView) webViewObject;
        }

        // Create the javascript to invoke UIC's DOM Capture method
        String tltScript = "function performDOMCapture() {" +
                "    var dcid = null;" +
                "    if (typeof TLT === \"undefined\") {" +
                "        console.log('TLT is undefined!');" +
                "    } else if (TLT.logDOMCapture === undefined) {" +
                "        console.log('Could not invoke TLT.logDOMCapture API!');" +
                "    } else {" +
                "        dcid = TLT.logDOMCapture(window.document, {});" +
                "        console.log('Native:logDOMCapture:' + dcid);" +
                "    } " +
                "    tlBridge.setDCID('" + escapeForJs(webViewId) + "', dcid, '" + escapeForJs(parentWebViewId) + "');" +
                "};" +
                "performDOMCapture();";

        try {
            tltScript = "javascript:" + tltScript;
            if (webView != null) {
                // This does not wait for the page: the DCID comes back later through setDCID.
                webView.evaluateJavascript(tltScript, null);
            }
        } catch (Exception e) {
            com.tl.uic.util.LogInternal.logException(e, "JavaScriptInterface: performDOMCapture issue.");
        }

        // The DCID is never returned here.
        return null;
    }

    // Escapes a value for use inside a single-quoted JavaScript string; null stays null.
    private static String escapeForJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first so the ones added for quotes and line breaks are not
        // doubled; for example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static String resolveWebViewId(Object webViewObject) {
        // Get the WebView & ID in order to get reference to the WebView jscript object & id.
        int webViewResourceId = -1;
        String webViewId = null;
        Object webViewTag = null;
        WebView webView = null;

        if (webViewObject instanceof WebView) {
            webView = (WebView) webViewObject;
            webViewResourceId = webView.getId();
            webViewTag = webView.getTag();
        }

        // A WebView without an id, or any other object, keeps -1, so the result is null.
        if (webViewResourceId >= 0) {
            // Check if we can grab the app context through Tealeaf first.
            if (Tealeaf.getApplication() != null) {
                Resources res = Tealeaf.getApplication().getResources();

                try {
                    // Gives the full resource name in "package:type/entry" form, such as
                    // "com.example:id/web".
                    webViewId = res.getResourceName(webViewResourceId);
                } catch (Resources.NotFoundException nfe) {
                    // Use a String tag as the id if the config allows it; otherwise fall back to the numeric id.
                    if (ConfigReader.isConfigEnabled("WebViewSetTagForId") && webView != null && webViewTag != null
                            && webViewTag instanceof String) {
                        webViewId = (String) webViewTag;
                    } else
                        webViewId = String.valueOf(webViewResourceId);
                }
            } else {
                LogInternal.log("Tealeaf application is null");
            }
        }
        LogInternal.log("WebView Id is: " + webViewId);
        return webViewId;
    }

    public Context mContext;

    /**
     * Get the application context
     * @return Application Context
     */
    public final Context getContext() {
        return mContext;
    }

    /**
     * set context
     * @param mContext Application Context
     */
    public final void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * get WebView Id.
     */
    public final String getWebViewId() {
        return webViewId;
    }

    /**
     * set WebView Id.
     * @param mWebViewId WebView Id
     */
    public final void setWebViewId(String mWebViewId) {
        this.webViewId = mWebViewId;
    }

    /**
     * Read a message from JS and pass to UIC.
     * @param messageData String
     */
    @JavascriptInterface
    public final void addMessage(String messageData) {
        // Initialize to the id that we have
        String webViewId = getWebViewId();

        // Check to see if we need to override the id with the XPath which is acquired dynamically from the webview in the Map
        if (ConfigReader.isConfigEnabled("UseXpathId")) {
            Map<Integer, String> idsMap = getWebViewIdsMap();
            // The map entry overrides the constructor id only when UseXpathId is on and this
            // WebView was registered.
            if (idsMap != null && idsMap.containsKey(this.webView.hashCode())) {
                webViewId = idsMap.get(this.webView.hashCode());
            }
        }

        TLFCache.addMessageFromJSBridge(messageData, webViewId);
    }

    /**
     * Remove this WebView from the ID map when this interface is garbage collected
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();

        try {
            Map<Integer, String> wvIdsMap = getWebViewIdsMap();

            // Without a WebView or a map there is nothing to remove.
            if (this.webView == null || wvIdsMap == null) {
                return;
            }

            if (!wvIdsMap.containsKey(this.webView.hashCode())) {
                return;
            }

            // The entry is keyed by the WebView, so this also removes the id for any other
            // interface on the same WebView.
            wvIdsMap.remove(this.webView.hashCode());
        } catch (Exception ex) {
           com.tl.uic.util.LogInternal.logException(ex, "JavaScriptInterface: finalize issue.");
        }
    }
}
