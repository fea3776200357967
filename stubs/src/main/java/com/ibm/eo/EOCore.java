/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ibm.eo.model.EOMessage;
import com.ibm.eo.model.OrientationData;
import com.ibm.eo.service.EnvironmentalDataService;
import com.ibm.eo.util.LogInternal;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The core: holds the modules and their settings, queues their messages per session and posts
 * them as JSON to the collection URL. Its own settings are in EOCoreAdvancedConfig.json, a
 * module's in NAMEAdvancedConfig.json (and NAMELayoutConfig.json as its AutoLayout setting).
 */
public final class EOCore implements EOLifecycleObject {
    public static final EOCore instance = new EOCore();
    public static final Map<String, EOLifecycleObject> modules = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    /** Messages waiting to be posted, per session, with the module that gave them. */
    public static final Map<String, List<EOMessage>> queues = new LinkedHashMap<>();
    public static final Map<String, EOLifecycleObject> queueModules = new HashMap<>();
    public static final ScheduledExecutorService poster = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "EOCorePoster");
        thread.setDaemon(true);
        return thread;
    });
    public static Application application;
    public static EnvironmentalDataService environmentalDataService;
    public static ScheduledFuture<?> timer;
    public static String currentSessionId;
    public static int startedActivities;

    private EOCore() {
    }

    public static EOCore getInstance() {
        return instance;
    }

    /**
     * Starts the core for this application: settings are read again, and the core watches the
     * activities (to tell the modules when the app goes to the background) and the display.
     */
    public static synchronized boolean enable(Application app) {
        if (application == app) {
            return true;
        }
        application = app;
        configs.clear();
        startedActivities = 0;
        environmentalDataService = new EnvironmentalDataService(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {}
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {
                if (--startedActivities <= 0) {
                    startedActivities = 0;
                    for (EOLifecycleObject module : modules.values()) {
                        module.applicationInBackground();
                    }
                }
            }
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        app.registerComponentCallbacks(new ComponentCallbacks() {
            public void onConfigurationChanged(Configuration configuration) {
                for (EOLifecycleObject module : modules.values()) {
                    module.displayUpdate();
                }
            }
            public void onLowMemory() {}
        });
        if (timer != null) {
            timer.cancel(false);
        }
        int interval = getConfigItemInt("PostMessageIntervalSeconds", instance);
        if (interval > 0) {
            timer = poster.scheduleWithFixedDelay(EOCore::post, interval, interval, TimeUnit.SECONDS);
        }
        return true;
    }

    public static void addModule(String name, EOLifecycleObject module) {
        modules.put(name, module);
    }

    /**
     * The module's settings, read on first use from NAMEAdvancedConfig.json on the class path.
     */
    public static JSONObject config(EOLifecycleObject module) {
        String name = module.name();
        JSONObject config = configs.get(name);
        if (config == null) {
            config = new JSONObject();
            try {
                String text = readResource(name + "AdvancedConfig.json");
                if (text != null) {
                    config = new JSONObject(text);
                }
                String layout = readResource(name + "LayoutConfig.json");
                if (layout != null && !config.has("AutoLayout")) {
                    config.put("AutoLayout", new JSONObject(layout));
                }
            } catch (Exception e) {
                LogInternal.logException(instance.name(), e, "Could not read the settings of " + name);
            }
            configs.put(name, config);
        }
        return config;
    }

    public static String readResource(String resourceName) throws java.io.IOException {
        try (InputStream in = EOCore.class.getClassLoader().getResourceAsStream(resourceName)) {
            return in == null ? null : readAll(in);
        }
    }

    public static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    public static boolean getConfigItemBoolean(String key, EOLifecycleObject module) {
        Object value = config(module).opt(key);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public static int getConfigItemInt(String key, EOLifecycleObject module) {
        return (int) getConfigItemDouble(key, module);
    }

    public static double getConfigItemDouble(String key, EOLifecycleObject module) {
        Object value = config(module).opt(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The text of any value: a JSON object (AutoLayout) as its JSON text; null when not set.
     */
    public static String getConfigItemString(String key, EOLifecycleObject module) {
        Object value = config(module).opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * A setting given in minutes, in milliseconds.
     */
    public static long getConfigItemLongMSFromMinute(String key, EOLifecycleObject module) {
        return Math.round(getConfigItemDouble(key, module) * 60000);
    }

    /**
     * Changes one setting of the module while the app runs.
     */
    public static boolean updateConfig(String key, String value, EOLifecycleObject module) {
        try {
            config(module).put(key, value);
            return true;
        } catch (Exception e) {
            LogInternal.logException(instance.name(), e, "Could not set " + key);
            return false;
        }
    }

    public static int getDefaultLogLevel() {
        return getConfigItemInt("DefaultLogLevel", instance);
    }

    public static EnvironmentalDataService getEnvironmentalDataService() {
        return environmentalDataService;
    }

    /**
     * The session of the latest message handed to the core.
     */
    public static String getCurrentSessionId() {
        return currentSessionId;
    }

    /**
     * Accepts a message of the module for the session; the messages are posted when the session
     * holds PostMessageCount of them, every PostMessageIntervalSeconds and on flush().
     */
    public static boolean postMessage(EOLifecycleObject module, EOMessage message, String sessionId,
            OrientationData orientationData) {
        int size;
        synchronized (queues) {
            List<EOMessage> queue = queues.get(sessionId);
            if (queue == null) {
                queue = new ArrayList<>();
                queues.put(sessionId, queue);
            }
            queue.add(message);
            queueModules.put(sessionId, module);
            currentSessionId = sessionId;
            size = queue.size();
        }
        int count = getConfigItemInt("PostMessageCount", instance);
        if (count > 0 && size >= count) {
            flush();
        }
        return true;
    }

    /**
     * Posts what the core holds now, on the core's own thread.
     */
    public static void flush() {
        poster.execute(EOCore::post);
    }

    public static void post() {
        while (true) {
            String sessionId;
            List<EOMessage> messages;
            EOLifecycleObject module;
            synchronized (queues) {
                Iterator<Map.Entry<String, List<EOMessage>>> it = queues.entrySet().iterator();
                if (!it.hasNext()) {
                    return;
                }
                Map.Entry<String, List<EOMessage>> entry = it.next();
                it.remove();
                sessionId = entry.getKey();
                messages = entry.getValue();
                module = queueModules.remove(sessionId);
            }
            post(module, sessionId, messages);
        }
    }

    /**
     * One POST of the session's messages: {"sessionId": ..., "messages": [...]}, with the
     * module's headers and cookies; the module sees the response. Failed posts are dropped.
     */
    public static void post(EOLifecycleObject module, String sessionId, List<EOMessage> messages) {
        HttpURLConnection connection = null;
        try {
            JSONArray array = new JSONArray();
            for (EOMessage message : messages) {
                array.put(message.getJSON());
            }
            String body = new JSONObject().put("sessionId", sessionId).put("messages", array).toString();
            URL url = new URL(getConfigItemString("PostMessageUrl", instance));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            for (Map.Entry<String, String> header : module.httpHeaders(sessionId, body).entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String cookies = module.cookies(url.getHost());
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            LogInternal.log("Posted " + messages.size() + " messages of session " + sessionId + ": HTTP " + status);
            module.postResponse(connection, url.getHost());
        } catch (Exception e) {
            LogInternal.logException(instance.name(), e, "Post failed, " + messages.size() + " messages dropped");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public String name() {
        return "EOCore";
    }

    public boolean enable() {
        return true;
    }

    public boolean disable() {
        return true;
    }

    public boolean isEnabled() {
        return application != null;
    }

    public HashMap<String, String> httpHeaders(String sessionId, String body) {
        return new HashMap<>();
    }

    public String cookies(String host) {
        return null;
    }

    public boolean postResponse(HttpURLConnection connection, String requestHost) {
        return true;
    }

    public void displayUpdate() {
    }

    public void applicationInBackground() {
    }
}
