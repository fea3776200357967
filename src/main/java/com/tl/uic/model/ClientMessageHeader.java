package com.tl.uic.model;

import com.ibm.eo.model.EOMessage;
import com.tl.uic.Tealeaf;
import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * Header of every message: its type, offset from the session start, count and whether it came
 * from a web page.
 */
public class ClientMessageHeader extends EOMessage implements Serializable {

    public MessageType messageType;
    public boolean fromWeb;

    public ClientMessageHeader() {
        super();
        // The offset is fixed when the message is built. E.g. a session started at 1000 ms and a
        // message built at 4500 ms give an offset of 3500. Before any session, the start time is 0
        // and the offset is the epoch time.
        setOffset(new Date().getTime() - Tealeaf.getSessionStartTime());
    }

    /**
     * A message without a type of its own is a web message, whose page gave the type in its
     * JSON, or a placeholder.
     */
    public MessageType getMessageType() {
        if (messageType == null) {
            return getFromWeb() ? MessageType.WEB : MessageType.PLACEHOLDER;
        }
        return messageType;
    }

    public final void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public final boolean getFromWeb() {
        return fromWeb;
    }

    public final void setFromWeb(boolean fromWeb) {
        this.fromWeb = fromWeb;
    }

    /**
     * {"type":N,"offset":ms,"count":n,"fromWeb":false}; a web message keeps the type its page wrote.
     */
    public JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            // Without a type of its own, no "type" key is written, so a web message keeps the one
            // its page wrote.
            if (messageType != null) {
                json.put("type", messageType.getValue());
            }
            json.put("offset", getOffset());
            json.put("count", getCount());
            json.put("fromWeb", getFromWeb());
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for ClientMessageHeader.");
        }
        return json;
    }

    /**
     * After clean(), getMessageType() reports WEB or PLACEHOLDER according to fromWeb, and the
     * JSON has no type. It always returns true.
     */
    public Boolean clean() {
        messageType = null;
        return true;
    }

    /**
     * Only the type and the web flag: offset and count differ for every message.
     */
    @Override
    public int hashCode() {
        return 31 * (messageType == null ? 0 : messageType.hashCode()) + (fromWeb ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Classes must match exactly, so a subclass never equals a base header with the same
        // fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ClientMessageHeader other = (ClientMessageHeader) obj;
        return messageType == other.messageType && fromWeb == other.fromWeb;
    }
}
