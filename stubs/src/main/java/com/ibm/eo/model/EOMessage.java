/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.model;

import org.json.JSONObject;

/**
 * A message the core posts. The offset is in milliseconds, the count is its number in the session.
 */
public abstract class EOMessage {
    public long offset;
    public int count;
    public int logLevel;

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public abstract JSONObject getJSON();
}
