package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Connection message (type 3): a network request the app made and its response.
 */
public class Connection extends ClientMessageHeader implements Serializable {
    public String url;
    public long initTime;
    public long loadTime;
    public int statusCode;
    public long responseDataSize;
    public Map<String, List<String>> headers;
    public String payload;
    public String cookies;

    public Connection() {
        super();
        setMessageType(MessageType.CONNECTION);
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public final long getLoadTime() {
        return loadTime;
    }

    public final void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final long getResponseDataSize() {
        return responseDataSize;
    }

    public final void setResponseDataSize(long responseDataSize) {
        this.responseDataSize = responseDataSize;
    }

    public final void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public final void setPayload(String payload) {
        this.payload = payload;
    }

    public final void setCookies(String cookies) {
        this.cookies = cookies;
    }

    /**
     * The request's details are nested under a "connection" key; unset ones are left out.
     */
    @Override
    public final JSONObject getJSON() {
        // Stays null if super.getJSON() throws, and then null is returned.
        JSONObject json = null;
        try {
            json = super.getJSON();
            JSONObject connection = new JSONObject();
            connection.put("url", url);
            // These numbers are primitives, so they are always written, as 0 when never set. Only
            // the strings and the headers can be left out.
            connection.put("initTime", initTime);
            connection.put("loadTime", loadTime);
            connection.put("statusCode", statusCode);
            connection.put("responseDataSize", responseDataSize);
            JSONObject responseHeaders = null;
            if (headers != null) {
                responseHeaders = new JSONObject();
                for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                    // HttpURLConnection gives its status line under a null key: it is left out.
                    if (header.getKey() != null) {
                        // Each header becomes an array, so a header sent several times keeps every
                        // value, in order.
                        responseHeaders.put(header.getKey(), new JSONArray(header.getValue()));
                    }
                }
            }
            // org.json removes a key put with a null value, so a request without headers has no
            // responseHeaders entry.
            connection.put("responseHeaders", responseHeaders);
            connection.put("payload", payload);
            connection.put("cookies", cookies);
            json.put("connection", connection);
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for Connection.");
        }
        return json;
    }

    /**
     * Each request is a message of its own, however alike two of them are: the queue removes sent
     * messages by equality.
     */
    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public final int hashCode() {
        // Identity hash, to match the identity equals.
        return System.identityHashCode(this);
    }
}
