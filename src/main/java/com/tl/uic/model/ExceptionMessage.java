package com.tl.uic.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Exception message (type 6): a crash of the app, or an error of the library itself.
 */
public class ExceptionMessage extends ClientMessageHeader implements Serializable {
    public final String name;
    public final String description;
    public final String stackTrace;
    public final boolean unhandled;

    public ExceptionMessage(Throwable throwable, String description, boolean unhandled) {
        super();
        setMessageType(MessageType.EXCEPTION);
        // A null throwable throws NullPointerException here.
        this.name = throwable.getClass().getName();
        // A null description falls back to the throwable's message, which may itself be null and
        // is then left out of the JSON.
        this.description = description != null ? description : throwable.getMessage();
        // Log.getStackTraceString gives an empty string when an UnknownHostException is in the
        // cause chain.
        this.stackTrace = Log.getStackTraceString(throwable);
        this.unhandled = unhandled;
    }

    /**
     * name, description, stack trace and whether the app handled it, under an "exception" key.
     * Its errors go to android.util.Log: the library's own error log would come back here.
     */
    @Override
    public final JSONObject getJSON() {
        // This call is outside the try, so a failure in the header propagates to the caller.
        JSONObject json = super.getJSON();
        try {
            JSONObject exception = new JSONObject();
            exception.put("name", name);
            exception.put("description", description);
            exception.put("stackTrace", stackTrace);
            exception.put("unhandled", unhandled);
            json.put("exception", exception);
        } catch (Exception e) {
            Log.e("UICAndroid", "Error creating json object for ExceptionMessage.", e);
        }
        return json;
    }

    /**
     * Each error is a message of its own, however alike two of them are: the queue removes sent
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
