package com.tl.uic.model;

/**
 * Place of a client state (type 7), which replaces it a moment later.
 */
public class OrientationPlaceHolder extends MessagePlaceHolder {

    public OrientationPlaceHolder(String sessionId) {
        // The session id goes in as the placeholder's id, as for layouts.
        super("OrientationPlaceHolder", 8888888, sessionId);
    }
}
