package com.tl.uic;

import android.view.View;
import android.webkit.WebView;

import com.tl.uic.javascript.JavaScriptInterface;
import com.tl.uic.model.BaseTarget;

import java.util.HashMap;

class Logger$3 implements Runnable {

    public final String controlId;

    public final Object val$context;

    public final View val$current;

    public final Object val$source;

    public final HashMap val$state;

    public final BaseTarget val$target;

    public final Logger logger;

    public Logger$3(Logger logger, Object source, String controlId, View current, HashMap state, BaseTarget target, Object context) {
        this.logger = logger;
        this.val$source = source;
        this.controlId = controlId;
        this.val$current = current;
        this.val$state = state;
        this.val$target = target;
        this.val$context = context;
    }

    @Override
    public void run() {
        // WebView.getUrl may return null before any page has loaded, and that null is passed on as
        // the value.
        String url = ((WebView) this.val$source).getUrl();
        this.logger.trimAndMaskValueForControl(this.controlId, this.val$current, this.val$state, "url", url, this.val$target.getId(), this.val$context, this.val$target.getAccessibility());
        // The DOM capture runs after the URL is recorded and before the state is stored on the
        // target, so the state set last already holds the URL.
        JavaScriptInterface.performDOMCapture(this.val$source, this.controlId);
        this.val$target.setCurrentState(this.val$state);
    }
}
