/*
 * Runs a local HTTP server for each test and records what the library posts to it. Before each
 * test it binds a free loopback port, serves three paths, clears the library's static state, and
 * points the core's post and kill-switch settings at this server. Posts arrive on the server's
 * threads and are stored in lists guarded by this object's monitor. `find`, `findType` and `all`
 * read those lists under the same monitor. `await` lets the test thread drive Robolectric's main
 * looper while it waits for a result.
 */
package com.tl.uic;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.ibm.eo.EOCore;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.tl.uic.util.LayoutUtil;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * A loopback collection server for each test (a rule), and what the tests share: it takes the
 * library's posts and answers the kill switch; the library is pointed at it through the core's
 * settings.
 */
public class Collector extends ExternalResource {
    /**
     * Created in before and stopped in after, so each test gets a new server on a new port.
     */
    public HttpServer server;
    /**
     * One entry per received post, in arrival order, added under the same lock as that post's
     * messages.
     */
    public final List<Headers> headers = new ArrayList<>();
    public final List<JSONObject> messages = new ArrayList<>();
    /**
     * Body of every /killswitch answer; volatile because tests write it and the server thread
     * reads it.
     */
    public volatile String killSwitch = "1";
    /**
     * When null, no Set-Cookie header is added to the /collector answer.
     */
    public volatile String setCookie;
    public String url;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/collector", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                // The body must be a JSON object holding a "messages" array; any other body throws
                // here, and no answer is written.
                JSONArray array = new JSONObject(body).getJSONArray("messages");
                // This monitor is the one held by find and all, so a reader never sees a post's
                // headers without its messages.
                synchronized (this) {
                    headers.add(exchange.getRequestHeaders());
                    for (int i = 0; i < array.length(); i++) {
                        messages.add(array.getJSONObject(i));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", setCookie);
            }
            answer(exchange, "ok");
        });
        server.createContext("/killswitch", exchange -> answer(exchange, killSwitch));
        server.createContext("/data", exchange -> answer(exchange, "hello"));
        server.start();
        // Port taken from the bound address, since the one passed at creation was 0.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // The library's queues are emptied before its post URLs are pointed at this server.
        resetLibrary();
        EOCore.updateConfig("PostMessageUrl", url + "/collector", EOCore.getInstance());
        EOCore.updateConfig("KillSwitchUrl", url + "/killswitch", EOCore.getInstance());
    }

    /**
     * Sends status 200 with the exact byte length; closing the body stream completes the exchange.
     */
    static void answer(com.sun.net.httpserver.HttpExchange exchange, String text) throws java.io.IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Robolectric keeps static fields from one test to the next: the queues start empty.
     */
    public static void resetLibrary() {
        TLFCache.sessionQueues.clear();
        TLFCache.pendingMessages.clear();
        TLFCache.pendingLayouts.clear();
        TLFCache.dcidMap.clear();
        TLFCache.lastLogicalPageName = null;
        TLFCache.lastClientState = null;
        TLFCache.lastGesture = null;
        TLFCache.messageTypesConfig = null;
        LayoutUtil.layoutConfig = null;
        LayoutUtil.layoutConfigText = null;
        Tealeaf.additionalHeaders = null;
        // Holds the queue list's monitor, so the clear can't run in the middle of another block
        // synchronized on it.
        synchronized (EOCore.queues) {
            EOCore.queues.clear();
        }
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /**
     * Runs the main looper until the value is there (10 s at most).
     */
    public static <T> T await(Supplier<T> value) {
        // Each round advances the looper by 100 ms of simulated time and sleeps 10 ms of real
        // time. A suppliers that returns Boolean counts only when it gives TRUE, so `await(() ->
        // a.equals(b))` returns TRUE, or null after all 1000 rounds.
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Callers pass this to assertNotNull, so a timeout fails the test there.
        return null;
    }

    /**
     * Posts what the library holds and waits for the first message that matches.
     */
    public JSONObject find(Predicate<JSONObject> match) {
        // Flushes once up front and again on every 50th poll, so a message queued after the first
        // flush still gets sent. With 100 ms per round, that is every 5 s of looper time.
        Tealeaf.flushAll(false);
        // A one-element array, because the lambda can only capture an effectively final variable.
        int[] tries = {0};
        return await(() -> {
            if (++tries[0] % 50 == 0) {
                Tealeaf.flushAll(false);
            }
            synchronized (this) {
                return messages.stream().filter(match).findFirst().orElse(null);
            }
        });
    }

    /**
     * optInt gives 0 when "type" is absent, so such messages match only type 0.
     */
    public JSONObject findType(int type) {
        return find(m -> m.optInt("type") == type);
    }

    /**
     * Doesn't flush or wait; it returns a new list of what has already arrived.
     */
    public synchronized List<JSONObject> all(int type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages) {
            if (m.optInt("type") == type) {
                list.add(m);
            }
        }
        return list;
    }
}
