package com.tl.uic.model;

/**
 * Place of a layout (type 10) in the queue.
 */
public class LayoutPlaceHolder extends MessagePlaceHolder {

    public LayoutPlaceHolder(String sessionId) {
        // The session id goes in as the placeholder's id, as for layouts and orientations.
        super("LayoutPlaceHolder", 5555555, sessionId);
    }
}
