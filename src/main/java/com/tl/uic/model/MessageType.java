package com.tl.uic.model;

/**
 * Type of a message, written as "type" in its JSON.
 */
public enum MessageType {
    /** A placeholder, which stands for a message still being built. */
    PLACEHOLDER(0),
    SCREENVIEW(2),
    CONNECTION(3),
    CONTROL(4),
    CUSTOM_EVENT(5),
    EXCEPTION(6),
    CLIENT_STATE(7),
    PERFORMANCE(8),
    LAYOUT(10),
    GESTURE(11),
    /** A message from a web page through the bridge; 12 is its DOM capture. */
    WEB(12),
    GEOLOCATION(13),
    FORM_COMPLETION(15),
    PUSH_REGISTRATION(16),
    PUSH_ACTION(17),
    PUSH_RECEIVED(18);

    /**
     * The written number, not ordinal(): values skip 1, 9 and 14. For example, CONNECTION has
     * ordinal 2 but value 3.
     */
    public final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
