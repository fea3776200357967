/*
 * Models a screen view message: whether a logical page was loaded or left, plus the page name and
 * the referrer. All three are nested under a "screenview" key on top of the header JSON. Equality
 * adds these three fields to the header's.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Screen view message: a logical page was loaded or left.
 */
public class Screenview extends ClientMessageHeader implements Serializable {

    public ScreenviewType screenviewType;
    public String logicalPageName;
    public String referrer;

    public Screenview(ScreenviewType screenviewType, String logicalPageName, String referrer) {
        super();
        setMessageType(MessageType.SCREENVIEW);
        this.screenviewType = screenviewType;
        this.logicalPageName = logicalPageName;
        this.referrer = referrer;
    }

    public final String getLogicalPageName() {
        return logicalPageName;
    }

    /**
     * type, name and referrer are nested under a "screenview" key; a null referrer is left out.
     */
    @Override
    public final JSONObject getJSON() {
        // json stays null when super.getJSON() throws, and in that case null is returned.
        JSONObject json = null;
        try {
            json = super.getJSON();
            JSONObject screenview = new JSONObject();
            // The screenview type is written through its toString, so the name of the enum
            // constant is what appears in the JSON.
            screenview.put("type", screenviewType.toString());
            screenview.put("name", logicalPageName);
            screenview.put("referrer", referrer);
            json.put("screenview", screenview);
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for Screenview.");
        }
        return json;
    }

    /**
     * Builds on the header's hash with the usual 31 multiplier, counting a null field as 0.
     */
    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (screenviewType == null ? 0 : screenviewType.hashCode());
        result = 31 * result + (logicalPageName == null ? 0 : logicalPageName.hashCode());
        result = 31 * result + (referrer == null ? 0 : referrer.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The cast below is reached only after super.equals has accepted obj. It therefore relies
        // on ClientMessageHeader.equals rejecting null and other classes.
        if (!super.equals(obj)) {
            return false;
        }
        Screenview other = (Screenview) obj;
        return screenviewType == other.screenviewType
                && java.util.Objects.equals(logicalPageName, other.logicalPageName)
                && java.util.Objects.equals(referrer, other.referrer);
    }
}
