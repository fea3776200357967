/*
 * Checks what the library sends through the core's collector settings and how it reacts to the
 * server's answers. It asserts on the headers and cookies of a post, on session ids taken from
 * Set-Cookie, and on message-type filtering changed at run time.
 */
package com.tl.uic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.eo.EOCore;
import com.sun.net.httpserver.Headers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library through the core's replacement: what a post carries, what its answer does.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Rule
    public final Collector collector = new Collector();

    @Test
    public void postCarriesTheLibrarysHeadersAndCookies() {
        Tealeaf.logCustomEvent("checkout");
        collector.find(m -> m.has("customEvent"));
        // find returns only after the message is stored, and headers are stored with it, so the
        // last entry belongs to that post.
        Headers headers = collector.headers.get(collector.headers.size() - 1);
        assertTrue(headers.getFirst("X-Tealeaf").startsWith("device (Android) Lib/"));
        assertEquals(Tealeaf.getCurrentSessionId(), headers.getFirst("X-Tealeaf-SaaS-TLTSID"));
        // The expected value matches the type that the settings test below lets through only once
        // "5" is in the list.
        assertEquals("5", headers.getFirst("X-Tealeaf-MessageTypes"));
        assertEquals("false", headers.getFirst("X-TEALEAF_HASUICDATA"));
        assertEquals("true", headers.getFirst("X-Tealeaf-Has-Message-Types"));
        assertTrue(headers.getFirst("X-Tealeaf-Property").contains("AppName=com.tl.uic.host"));
        String cookie = headers.getFirst("Cookie");
        // The cookie itself is the failure message, so a mismatch shows what was sent.
        assertTrue(cookie, cookie.startsWith("TLTSID=" + Tealeaf.getCurrentSessionId() + ";TLTDID=" + Tealeaf.getDeviceId()));
    }

    @Test
    public void setCookieWithANewSessionIdStartsThatSession() {
        // Set before logging, so the answer to the first post carries the new session id.
        collector.setCookie = "TLTSID=SERVERSESSION42; Path=/";
        Tealeaf.logCustomEvent("first");
        collector.find(m -> m.has("customEvent"));
        // await gives TRUE, or null if the id never changes within its wait.
        assertNotNull(Collector.await(() -> "SERVERSESSION42".equals(Tealeaf.getCurrentSessionId())));
        // A bare "TLTSID" entry comes first; the test expects the later "TLTSID=NEXT43" entry to
        // be used.
        collector.setCookie = "TLTSID; TLTSID=NEXT43";
        Tealeaf.logCustomEvent("second");
        // Matches by the event's text, because the first custom event is already among the stored
        // messages.
        collector.find(m -> m.toString().contains("second"));
        assertNotNull(Collector.await(() -> "NEXT43".equals(Tealeaf.getCurrentSessionId())));
    }

    @Test
    public void placeholdersOfTheSessionThatTheServerReplacedAreStillFilled() throws Exception {
        collector.setCookie = "TLTSID=BARSESSION42; Path=/";
        Robolectric.buildActivity(TestActivity.class).setup();
        Tealeaf.flushAll(false);
        // Polls in real time for up to 500 × 10 ms without driving the looper, then asserts on the
        // id.
        for (int i = 0; i < 500 && !"BARSESSION42".equals(Tealeaf.getCurrentSessionId()); i++) {
            Thread.sleep(10);
        }
        assertEquals("BARSESSION42", Tealeaf.getCurrentSessionId());
        // Both the type 7 message and the layout from the activity must still arrive after the
        // session id was replaced.
        assertNotNull(collector.findType(7));
        assertNotNull(collector.find(m -> m.has("layout")));
    }

    @Test
    public void settingChangedAtRunTimeChangesWhatTheLibraryDoes() {
        // Filtering is switched on first, and then each type list decides on its own whether a
        // custom event passes.
        EOCore.updateConfig("FilterMessageTypes", "true", TealeafEOLifecycleObject.getInstance());
        EOCore.updateConfig("MessageTypes", "4", TealeafEOLifecycleObject.getInstance());
        assertFalse(TLFCache.testMessageType(new com.tl.uic.model.CustomEvent(), false));
        EOCore.updateConfig("MessageTypes", "4,5", TealeafEOLifecycleObject.getInstance());
        assertTrue(TLFCache.testMessageType(new com.tl.uic.model.CustomEvent(), false));
    }
}
