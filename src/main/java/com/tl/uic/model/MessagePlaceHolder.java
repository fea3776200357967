package com.tl.uic.model;

import com.tl.uic.Tealeaf;

/**
 * Holds a message's place in its session's queue until the message is built.
 */
public class MessagePlaceHolder extends ClientMessageHeader {

    public final String typeName;
    public final int typeNumber;
    public final String id;
    /**
     * Read from Tealeaf at construction, independently of id. It can differ from the session id a
     * subclass passes as id.
     */
    public final String sessionId;

    /**
     * @param id the session id for layouts and orientations, an id of the event for clicks and
     *           gestures
     */
    public MessagePlaceHolder(String typeName, int typeNumber, String id) {
        super();
        this.typeName = typeName;
        this.typeNumber = typeNumber;
        this.id = id;
        // TLFCache queues every message under the current session
        this.sessionId = Tealeaf.getCurrentSessionId();
    }

    /**
     * The session whose queue holds this placeholder.
     */
    public final String getSessionId() {
        return sessionId;
    }

    /**
     * Each placeholder holds its own place: TLFCache finds it in the queue by equals.
     */
    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public final int hashCode() {
        // Identity hash, to match the identity equals, so a placeholder is found only as itself.
        return System.identityHashCode(this);
    }
}
