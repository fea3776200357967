/*
 * Drives dialogs, dialog fragments, web views and the JavaScript bridge inside a Robolectric
 * activity. Each test checks the outcome through the messages and headers the collector rule
 * received. Helpers build the activity, match a dialog's layout or a click by text, and send a
 * touch. Dialog tests show a dialog, wait for its layout, click a button and wait for the click
 * message. Web tests call the bridge methods directly, standing in for the page.
 */
package com.tl.uic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tl.uic.host.R;
import com.tl.uic.javascript.JavaScriptInterface;
import com.tl.uic.util.DialogUtil;
import com.tl.uic.util.TLFBottomSheetDialogFragment;
import com.tl.uic.util.TLFDialogFragment;
import com.tl.uic.util.TLFWebViewClient;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogWebTest {
    @Rule
    public final Collector collector = new Collector();

    /**
     * The "web" extra goes to TestActivity; the web-view tests pass true and then look up
     * R.id.web.
     */
    TestActivity activity(boolean web) {
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), TestActivity.class);
        intent.putExtra("web", web);
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    /** The dialog's layout: one alert control holding the activity behind and the dialog. */
    JSONObject dialogLayout(String text) {
        // Matching runs on the compact JSON text, so the type must appear exactly as
        // "tlType":"alert", and the text may sit anywhere in the message.
        return collector.find(m -> m.has("layout") && m.toString().contains("\"tlType\":\"alert\"") && m.toString().contains(text));
    }

    JSONObject click(String text) {
        // A click is a message whose target's current state has a text equal to the button's
        // label.
        return collector.find(m -> m.has("target") && text.equals(m.optJSONObject("target").optJSONObject("currState").optString("text")));
    }

    @Test
    public void dialogUtilDialogsAndTheirButtons() {
        TestActivity activity = activity(false);
        DialogUtil.showDialog(activity, "Title", "Sure?", "Cancel");
        // Read right after showDialog, which the test expects to store the dialog it built.
        AlertDialog shown = DialogUtil.currentDialog;
        // The first control of that layout is the alert. Its state must hold both the background
        // and the dialog's message.
        JSONObject alert = dialogLayout("Sure?").optJSONObject("layout").optJSONArray("controls").optJSONObject(0);
        JSONObject state = alert.optJSONObject("currState");
        assertTrue(state.toString(), state.has("background") && state.optJSONArray("alert").toString().contains("Sure?"));
        // This button is clicked directly, while the second dialog's button below gets a touch
        // sequence.
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(click("Cancel"));

        AlertDialog own = new AlertDialog.Builder(activity).setMessage("Own dialog").setPositiveButton("Fine", null).create();
        DialogUtil.showDialog(activity, own);
        assertNotNull(dialogLayout("Own dialog"));
        press(own.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(click("Fine"));
    }

    /**
     * The view is a single button labelled "Confirm", so the same label identifies both the layout
     * and the click.
     */
    public static class Confirm extends TLFDialogFragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
            Button button = new Button(requireContext());
            button.setText("Confirm");
            return button;
        }
    }

    /**
     * Same shape as Confirm but shown as a bottom sheet, labelled "Share".
     */
    public static class Sheet extends TLFBottomSheetDialogFragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
            Button button = new Button(requireContext());
            button.setText("Share");
            return button;
        }
    }

    @Test
    public void dialogFragmentsAreLoggedWithTheirClicks() {
        TestActivity activity = activity(false);
        Confirm confirm = new Confirm();
        confirm.show(activity.getSupportFragmentManager(), "confirm");
        // Commits the show transaction now, so getView returns the created button on the next
        // lines.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(dialogLayout("Confirm"));
        press(confirm.getView());
        assertNotNull(click("Confirm"));

        Sheet sheet = new Sheet();
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(dialogLayout("Share"));
        press(sheet.getView());
        assertNotNull(click("Share"));
    }

    /** A finger's press on the view: down, then up. */
    static void press(View view) {
        // Both events use the same down and event time at point (1, 1) with meta state 0, which is
        // a tap inside the view's top-left corner.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void webMessageReachesTheServer() {
        TestActivity activity = activity(false);
        // "page" is the id the bridge is given; the test expects it back as the message's
        // webviewId.
        JavaScriptInterface bridge = new JavaScriptInterface(activity, new WebView(activity), "page");
        // A type 12 message with a DOM capture, passed in as the page would send it.
        bridge.addMessage("{\"type\":12,\"domCapture\":{\"html\":\"<p>hi</p>\"}}");
        JSONObject web = collector.find(m -> m.has("domCapture"));
        assertEquals(12, web.optInt("type"));
        // Messages coming through the bridge are expected to be marked fromWeb.
        assertTrue(web.optBoolean("fromWeb"));
        assertEquals("page", web.optString("webviewId"));
    }

    @Test
    public void layoutWithWebViewWaitsForItsDcid() {
        TestActivity activity = activity(true);
        WebView web = activity.findViewById(R.id.web);
        // Waits until the activity's web view has evaluated a script, then reads that script.
        String script = Collector.await(() -> shadowOf(web).getLastEvaluatedJavascript());
        // Captures the two quoted arguments around the literal `dcid` in the setDCID call.
        Matcher matcher = Pattern.compile("setDCID\\('([^']*)', dcid, '([^']*)'\\)").matcher(script);
        assertTrue(script, matcher.find());
        // Answers as the page would: the captured first and third arguments, with a null dcid,
        // after which the layout is expected to carry "dcid-none".
        new JavaScriptInterface(activity, web, "web").setDCID(matcher.group(1), null, matcher.group(2));
        JSONObject layout = collector.find(m -> m.has("layout") && m.toString().contains("dcid-none"));
        assertTrue(layout.toString().contains("\"tlType\":\"webView\""));
    }

    @Test
    public void layoutWithWebViewThatNeverAnswersIsQueuedAfterTheLastCheck() {
        activity(true);
        Tealeaf.logCustomEvent("behind the layout");
        // Nothing answers the script here, so the layout arrives without any dcid.
        JSONObject layout = collector.find(m -> m.has("layout") && m.toString().contains("\"tlType\":\"webView\""));
        assertFalse(layout.toString().contains("dcid"));
        // The custom event logged behind the layout must still be delivered.
        assertNotNull(collector.find(m -> m.has("customEvent")));
    }

    @Test
    public void headerAddedFromThePageIsSent() throws Exception {
        TestActivity activity = activity(false);
        // Reflection check that the method is exposed to page scripts by the WebView annotation.
        assertTrue(JavaScriptInterface.class.getMethod("addAdditionalHttpHeader", String.class, String.class)
                .isAnnotationPresent(android.webkit.JavascriptInterface.class));
        new JavaScriptInterface(activity, new WebView(activity), "page").addAdditionalHttpHeader("X-Page", "checkout");
        Tealeaf.logCustomEvent("after header");
        collector.find(m -> m.has("customEvent"));
        // Searches every stored post, since the header only needs to appear on one of them.
        assertTrue(collector.headers.stream().anyMatch(h -> "checkout".equals(h.getFirst("X-Page"))));
    }

    @Test
    public void pageAnswersWhetherItsScriptIsInitialized() throws Exception {
        TestActivity activity = activity(false);
        AtomicReference<Thread> registeredOn = new AtomicReference<>();
        // Records the thread that loads the URL registering the bridge callbacks, while still
        // loading it normally.
        WebView web = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                if (url.contains("registerBridgeCallbacks")) {
                    registeredOn.set(Thread.currentThread());
                }
                super.loadUrl(url);
            }
        };
        JavaScriptInterface bridge = new JavaScriptInterface(activity, web, "page");
        // The page answers on the bridge's own thread, with the id that the script gave it.
        Thread page = new Thread(() -> {
            // Spins until the bridge has loaded a URL, which holds the id the answer must repeat.
            while (shadowOf(web).getLastLoadedUrl() == null) {
                Thread.yield();
            }
            Matcher matcher = Pattern.compile("setTLTInitialized\\('([^']*)'").matcher(shadowOf(web).getLastLoadedUrl());
            // The test assumes the URL contains the call; a missing match fails on group(1).
            matcher.find();
            bridge.setTLTInitialized(matcher.group(1), "true");
        });
        page.start();
        // Runs on the test thread while the page thread answers, and is expected to return true
        // with that answer.
        assertTrue(JavaScriptInterface.isTLTInitialized(web));
        page.join();
        // Runs queued main-looper work, so the callback registration has happened before the
        // thread check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The registration must run on the main looper's thread, not on the page thread that
        // answered.
        assertSame(android.os.Looper.getMainLooper().getThread(), registeredOn.get());
    }

    @Test
    public void webViewClientReloadRule() {
        TestActivity activity = activity(false);
        WebView web = new WebView(activity);
        // canSafelyReload is static and keyed by web view. A new view starts reloadable, a
        // main-frame POST makes it unsafe, a sub-frame POST leaves it unsafe, and a main-frame GET
        // makes it reloadable again.
        TLFWebViewClient client = new TLFWebViewClient("token");
        assertTrue(TLFWebViewClient.canSafelyReload(web));
        client.shouldInterceptRequest(web, request("POST", true));
        assertFalse(TLFWebViewClient.canSafelyReload(web));
        client.shouldInterceptRequest(web, request("POST", false));
        assertFalse(TLFWebViewClient.canSafelyReload(web));
        client.shouldInterceptRequest(web, request("GET", true));
        assertTrue(TLFWebViewClient.canSafelyReload(web));
    }

    /**
     * A minimal request with a fixed URL, no headers, no redirect and no gesture; only the method
     * and main-frame flag change.
     */
    static WebResourceRequest request(String method, boolean mainFrame) {
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("https://shop.example/pay"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
