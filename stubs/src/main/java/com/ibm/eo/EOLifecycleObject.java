/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * A module of the core. The core calls these around each post and on application events.
 */
public interface EOLifecycleObject {

    String name();

    boolean enable();

    boolean disable();

    boolean isEnabled();

    HashMap<String, String> httpHeaders(String sessionId, String body);

    String cookies(String host);

    boolean postResponse(HttpURLConnection connection, String requestHost);

    void displayUpdate();

    void applicationInBackground();
}
