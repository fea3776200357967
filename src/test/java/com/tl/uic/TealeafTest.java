/*
 * Robolectric tests that drive the library through Tealeaf, TLFConnectionUtil, TLFCache and
 * LayoutUtil and then check the JSON messages captured by the Collector rule. Messages are looked
 * up with find, which takes a predicate, or by their "type" number with findType and all. Several
 * tests call Tealeaf.disable then Tealeaf.enable so that startup work runs again, such as the
 * geolocation message, the kill switch answer and the uncaught exception handler. Settings are
 * changed while the app runs with EOCore.updateConfig, which writes into the module's settings
 * object held in EOCore's static configs map. The TLFCache tests read EOCore.queues directly,
 * locking on it as EOCore.postMessage does.
 */
package com.tl.uic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;

import com.ibm.eo.EOCore;
import com.tl.uic.model.ClickPlaceHolder;
import com.tl.uic.model.Connection;
import com.tl.uic.model.Control;
import com.tl.uic.model.CustomEvent;
import com.tl.uic.model.EventInfo;
import com.tl.uic.model.Gesture;
import com.tl.uic.util.LayoutUtil;
import com.tl.uic.util.TLFConnectionUtil;
import com.tl.uic.util.TLUncaughtExceptionHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TealeafTest {
    /**
     * Each test reads the server's captured messages through this rule, and its url field is the
     * base address that requests are sent to.
     */
    @Rule
    public final Collector collector = new Collector();

    @Test
    public void theAppStartsTheLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, Tealeaf.getApplication());
        // EOCore.modules is keyed by the name given to addModule, so this expects the Tealeaf
        // module to be registered under "Tealeaf".
        assertSame(TealeafEOLifecycleObject.getInstance(), EOCore.modules.get("Tealeaf"));
        assertSame(app, Tealeaf.lifecycleApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof TLUncaughtExceptionHandler);
        assertTrue(Tealeaf.isEnabled());
        assertNotNull(Tealeaf.getCurrentSessionId());
    }

    @Test
    public void screenViewsOnResumeAndPause() {
        // setup() moves the activity through create, start and resume, which is expected to
        // produce a LOAD screenview.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        JSONObject load = collector.find(m -> m.has("screenview"));
        assertEquals("LOAD", load.optJSONObject("screenview").optString("type"));
        assertEquals("TestActivity", load.optJSONObject("screenview").optString("name"));
        // The type 7 message carries mobileState, and 320 is the pixel width of Robolectric's
        // default screen, which is 320dp wide at mdpi.
        JSONObject state = collector.findType(7).optJSONObject("mobileState");
        assertEquals(320, state.optInt("deviceWidth"));
        assertTrue(state.has("androidState"));
        // Pausing the activity is expected to produce a matching UNLOAD screenview for the same
        // screen name.
        controller.pause();
        JSONObject unload = collector.find(m -> m.has("screenview") && "UNLOAD".equals(m.optJSONObject("screenview").optString("type")));
        assertEquals("TestActivity", unload.optJSONObject("screenview").optString("name"));
    }

    @Test
    public void customEventWithData() {
        HashMap<String, String> data = new HashMap<>();
        data.put("item", "book");
        assertTrue(Tealeaf.logCustomEvent("purchase", data, 1));
        JSONObject event = collector.find(m -> m.has("customEvent")).optJSONObject("customEvent");
        assertEquals("purchase", event.optString("name"));
        assertEquals("book", event.optJSONObject("data").optString("item"));
    }

    @Test
    public void uncaughtExceptionReachesServerAndOldHandler() {
        AtomicReference<Throwable> old = new AtomicReference<>();
        // Tealeaf is disabled before the plain handler is installed, so on enable it wraps that
        // handler as the previous default, and the crash must reach both the handler and the
        // server.
        Tealeaf.disable();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> old.set(e));
        Tealeaf.enable();
        RuntimeException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, old.get());
        // Only an exception message whose unhandled flag is true counts, so an exception logged in
        // some other way cannot satisfy this.
        JSONObject exception = collector.find(m -> m.has("exception") && m.optJSONObject("exception").optBoolean("unhandled"))
                .optJSONObject("exception");
        assertEquals(IllegalStateException.class.getName(), exception.optString("name"));
        assertEquals("boom", exception.optString("description"));
    }

    @Test
    public void connectionsAreLogged() throws Exception {
        String url = collector.url + "/data";
        TLFConnectionUtil.openConnection(null, url, TLFConnectionUtil.ConnectionType.OKHTTP, TLFConnectionUtil.ResponseType.STRING, null);
        JSONObject okhttp = collector.find(m -> m.has("connection")).optJSONObject("connection");
        assertEquals(url, okhttp.optString("url"));
        assertEquals(200, okhttp.optInt("statusCode"));
        // The server answers "hello", which is 5 characters, so both the payload and the
        // responseDataSize of 5 follow from it.
        assertEquals("hello", okhttp.optString("payload"));
        assertEquals(5, okhttp.optInt("responseDataSize"));
        TLFConnectionUtil.openConnection(null, url, TLFConnectionUtil.ConnectionType.OKHTTP, TLFConnectionUtil.ResponseType.BYTES, null);
        // The predicate ignores its message and instead checks that two type 3 (connection)
        // messages exist, the second of which is expected to come from the BYTES request.
        collector.find(m -> collector.all(3).size() >= 2);
        assertEquals(5, collector.all(3).get(1).optJSONObject("connection").optInt("responseDataSize"));

        AtomicReference<String> body = new AtomicReference<>();
        // Volley needs a Context and returns its body through the callback, so the test waits for
        // body before it looks for a third connection message.
        TLFConnectionUtil.openConnection(RuntimeEnvironment.getApplication(), url, TLFConnectionUtil.ConnectionType.VOLLEY, null, body::set);
        Collector.await(body::get);
        assertNotNull(collector.find(m -> collector.all(3).size() >= 3));
        // Each Volley NetworkDispatcher thread is expected to end, so none of them is still
        // running into the next test.
        assertNotNull(Collector.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive())));
    }

    @Test
    public void urlConnectionIsLoggedByItsCaller() throws Exception {
        String url = collector.url + "/data";
        // The URL type hands back the connection at index 0 and its input stream at index 1, and
        // it is not expected to log anything by itself.
        Object[] opened = TLFConnectionUtil.openConnection(null, url, TLFConnectionUtil.ConnectionType.URL, null, null);
        HttpURLConnection connection = (HttpURLConnection) opened[0];
        String text = new String(((InputStream) opened[1]).readAllBytes(), StandardCharsets.UTF_8);
        // The caller logs the response by passing its status, length, headers, text and the
        // session cookie to recordResponse.
        TLFConnectionUtil.recordResponse(connection.getResponseCode(), text.length(), connection.getHeaderFields(), text,
                Tealeaf.getTLCookie(Tealeaf.getCurrentSessionId()));
        JSONObject logged = collector.find(m -> m.has("connection")).optJSONObject("connection");
        assertEquals(url, logged.optString("url"));
        assertEquals(200, logged.optInt("statusCode"));
        assertEquals(5, logged.optInt("responseDataSize"));
        assertEquals("hello", logged.optString("payload"));
        // Header values are logged as a JSON array per header name, with the name in the case the
        // server sent it.
        assertEquals("[\"5\"]", logged.optJSONObject("responseHeaders").optJSONArray("Content-length").toString());
    }

    @Test
    public void twoExceptionsAndTwoConnectionsAroundAPlaceholderAreAllPosted() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The screen's own layout message is waited for first, so that it cannot be counted among
        // the messages checked below.
        collector.find(m -> m.has("layout"));
        // The AutoLayout setting is given text that is not JSON, and that text is then loaded
        // twice, once before and once after the screen layout call.
        EOCore.updateConfig("AutoLayout", "not json", TealeafEOLifecycleObject.getInstance());
        LayoutUtil.remoteConfigLoad();
        Tealeaf.logConnection(new Connection());
        Tealeaf.logScreenLayout(activity, "HeadlinesAgain", 300);
        LayoutUtil.remoteConfigLoad();
        Tealeaf.logConnection(new Connection());
        // Exactly two type 6 and two type 3 messages must reach the server, so the messages around
        // the layout call are neither lost nor sent twice.
        assertNotNull(collector.find(m -> collector.all(6).size() == 2 && collector.all(3).size() == 2));
    }

    @Test
    public void geolocationFromLocationManager() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location permission, an enabled GPS provider and a last known fix are all needed
        // for the library to report the fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Location is read again when the library is enabled, so it is restarted after the fix has
        // been set.
        Tealeaf.disable();
        Tealeaf.enable();
        JSONObject geo = collector.find(m -> m.has("geolocation")).optJSONObject("geolocation");
        assertEquals(48.85, geo.optDouble("lat"), 1e-9);
    }

    @Test
    public void geolocationWithoutPermissionIsAnError() {
        // Robolectric gives each test a fresh application, so no location permission is granted
        // here and an error code of 201 is expected instead of a fix.
        Tealeaf.disable();
        Tealeaf.enable();
        JSONObject geo = collector.find(m -> m.has("geolocation")).optJSONObject("geolocation");
        assertEquals(201, geo.optInt("errorCode"));
    }

    @Test
    public void newSessionAfterTimeout() {
        String first = Tealeaf.getCurrentSessionId();
        // The value is stored as a string, but EOCore's number getters parse strings, so "0.001"
        // reads as 0.001; one more event is then expected to start a new session id.
        EOCore.updateConfig("SessionTimeout", "0.001", TealeafEOLifecycleObject.getInstance());
        Tealeaf.logCustomEvent("idle");
        assertNotNull(Collector.await(() -> !first.equals(Tealeaf.getCurrentSessionId())));
    }

    @Test
    public void killSwitchOffDisablesAndTellsListeners() {
        AtomicReference<Boolean> told = new AtomicReference<>();
        // The listener is registered before the restart, so that it hears the answer the server
        // gives when the library is enabled again.
        Tealeaf.registerKillSwitchCallbackListener(told::set);
        Tealeaf.disable();
        // An answer of "0" turns the kill switch off, and the library is expected to tell the
        // listener true and stay disabled.
        collector.killSwitch = "0";
        Tealeaf.enable();
        assertEquals(Boolean.TRUE, Collector.await(told::get));
        assertFalse(Tealeaf.isEnabled());
    }

    @Test
    public void disableStopsCaptureAndEnableStartsIt() {
        Tealeaf.disable();
        // logCustomEvent returns false while the library is disabled, and the first custom event
        // the server sees must be "on", so "off" was never sent.
        assertFalse(Tealeaf.logCustomEvent("off"));
        Tealeaf.enable();
        assertTrue(Tealeaf.logCustomEvent("on"));
        assertEquals("on", collector.find(m -> m.has("customEvent")).optJSONObject("customEvent").optString("name"));
    }

    @Test
    public void messageTypesOfAPayload() {
        String payload = "[{\"type\":4,\"fromWeb\":false},{\"type\":2,\"fromWeb\":true},{\"type\":4}]";
        // The types 4, 2 and 4 give "2, 4", with the duplicate removed and the values in ascending
        // order; an object without a type gives null.
        assertEquals("2, 4", TLFCache.getMessageTypes(payload));
        assertNull(TLFCache.getMessageTypes("{}"));
        assertTrue(TLFCache.testHasUICData(payload));
        assertFalse(TLFCache.testHasUICData("{\"fromWeb\":false}"));
        // Once MessageTypes is "12", a payload holding only types 4 and 2 is expected to fail the
        // check, while a type 12 object passes.
        EOCore.updateConfig("MessageTypes", "12", TealeafEOLifecycleObject.getInstance());
        assertFalse(TLFCache.testMessageType(payload, true));
        assertTrue(TLFCache.testMessageType("{\"type\":12}", true));
        assertTrue(TLFCache.testMessageType(new CustomEvent(), false));
    }

    /**
     * Builds a gesture whose event name is name and whose offset is offset, which is the only data
     * that the gesture test sets.
     */
    static Gesture gesture(String name, long offset) {
        Gesture gesture = new Gesture();
        EventInfo eventInfo = new EventInfo();
        eventInfo.setTlEvent(name);
        gesture.setEventInfo(eventInfo);
        gesture.setOffset(offset);
        return gesture;
    }

    @Test
    public void pinchAndSwipeOfOneTouchAreSentOnce() {
        String session = Tealeaf.getCurrentSessionId();
        // The first pinch comes 300 after the swipe and is expected to be dropped as part of the
        // same touch, while the pinch at 2000, 1000 after the swipe, is kept.
        Gesture swipe = gesture("swipe", 1000);
        Gesture pinch = gesture("pinch", 1300);
        Gesture laterPinch = gesture("pinch", 2000);
        TLFCache.sendMessage(session, swipe, null);
        TLFCache.sendMessage(session, pinch, null);
        TLFCache.sendMessage(session, laterPinch, null);
        synchronized (EOCore.queues) {
            assertEquals(java.util.Arrays.asList(swipe, laterPinch), EOCore.queues.get(session));
        }
    }

    @Test
    public void messagesWaitBehindAPlaceholder() {
        String session = Tealeaf.getCurrentSessionId();
        CustomEvent first = new CustomEvent(1, "first", null);
        CustomEvent last = new CustomEvent(1, "last", null);
        ClickPlaceHolder placeHolder = new ClickPlaceHolder("button");
        TLFCache.addMessage(first);
        TLFCache.addMessage(placeHolder);
        TLFCache.addMessage(last);
        // The flush moves first to the core but stops at the placeholder, so the placeholder and
        // last stay in the session queue.
        TLFCache.flushSession(session, false);
        assertEquals(java.util.Arrays.asList(placeHolder, last), TLFCache.getSessionQueue(session));
        Control control = new Control();
        control.setTarget(new com.tl.uic.model.Target());
        // Filling in the placeholder with the control lets the next flush pass it, which gives
        // first (moved earlier), then control, then last.
        TLFCache.updateClick(control, placeHolder);
        TLFCache.flushSession(session, false);
        synchronized (EOCore.queues) {
            assertEquals(java.util.Arrays.asList(first, control, last), EOCore.queues.get(session));
        }
    }
}
