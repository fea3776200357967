/*
 * Records the HTTP method of each WebView's main-frame request and, when a page finishes, hooks
 * the page's script into the native bridge and starts a DOM capture. shouldInterceptRequest fills
 * the shared requestMethods map that canSafelyReload later reads.
 */
package com.tl.uic.util;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tl.uic.javascript.JavaScriptInterface;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TLFWebViewClient extends WebViewClient {
    /**
     * Weak keys let an entry go away once its WebView is collected, and the map is synchronized
     * because shouldInterceptRequest runs off the UI thread.
     */
    public final static Map  requestMethods              = Collections.synchronizedMap(new WeakHashMap());
    public final String captureToken;

    public TLFWebViewClient(String captureToken) {
        super();
        this.captureToken = captureToken;
    }

    public static boolean canSafelyReload(WebView webView) {
        if (webView == null)
            return true;

        String requestMethod = (String) requestMethods.get(webView);
        // A null WebView, or one with no recorded method, counts as reloadable; any method other
        // than GET does not.
        return (requestMethod == null) || "GET".equalsIgnoreCase(requestMethod);
    }



    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        if (webView != null && request != null && request.isForMainFrame()) {
            requestMethods.put(webView, request.getMethod());
        }

        return super.shouldInterceptRequest(webView, request);
    }

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Registers two callbacks in the page, one forwarding screen-capture requests and one
        // forwarding messages to tlBridge.
        String javascriptString = "javascript:TLT.registerBridgeCallbacks([ " +
                "{enabled: true, cbType: 'screenCapture', cbFunction: function (){tlBridge.screenCapture();}}," +
                "{enabled: true, cbType: 'messageRedirect', cbFunction: function (data){tlBridge.addMessage(data);}}" +
                "]);";
        view.loadUrl(javascriptString);
        JavaScriptInterface.performDOMCapture(view, captureToken);
    }
}
