/*
 * Models a layout message: the controls of one screen plus its name, class, style, orientation and
 * device size, written under a "layout" key. Each instance gets a random UUID id. Web views use
 * that id to send their DCIDs, and it alone separates two layouts that have the same contents.
 * Until webViewDCIDs is empty, getCanUpdate reports false. The layoutPlaceHolder marks where the
 * layout will take its place in the session queue.
 */
package com.tl.uic.model;

import com.tl.uic.util.LayoutUtil;
import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Layout message (type 10): the controls of a screen. A layout with web views waits in TLFCache
 * until each of them has sent its DOM capture id (DCID).
 */
public class Layout extends ClientMessageHeader implements Serializable {

    /**
     * The id is made once per instance and is kept by clean(), so equals and hashCode stay stable
     * for the object's whole life.
     */
    public final String id = UUID.randomUUID().toString();
    public final List<BaseTarget> controls = new ArrayList<>();
    /** The web views' controls, by web view id, that still wait for their DCID. */
    public final Map<String, BaseTarget> webViewDCIDs = new ConcurrentHashMap<>();
    /**
     * The queue slot reserved for this layout before it was built; DialogLogScreenTask sets it to
     * the placeholder it got from TLFCache.
     */
    public LayoutPlaceHolder layoutPlaceHolder;
    public String sessionId;
    public String name;
    public String className;
    public Style style;
    public int orientation;
    public int deviceHeight;
    public int deviceWidth;

    public Layout() {
        super();
        setMessageType(MessageType.LAYOUT);
    }

    public final String getId() {
        return id;
    }

    public final List<BaseTarget> getControls() {
        return controls;
    }

    public final Map<String, BaseTarget> getWebViewDCIDs() {
        return webViewDCIDs;
    }

    /**
     * False while the layout waits for web view DCIDs.
     */
    public final boolean getCanUpdate() {
        return webViewDCIDs.isEmpty();
    }

    public final LayoutPlaceHolder getLayoutPlaceHolder() {
        return layoutPlaceHolder;
    }

    public final void setLayoutPlaceHolder(LayoutPlaceHolder layoutPlaceHolder) {
        this.layoutPlaceHolder = layoutPlaceHolder;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setClassName(String className) {
        this.className = className;
    }

    public final void setStyle(Style style) {
        this.style = style;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final int getDeviceHeight() {
        return deviceHeight;
    }

    public final void setDeviceHeight(int deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    public final int getDeviceWidth() {
        return deviceWidth;
    }

    public final void setDeviceWidth(int deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    /**
     * name, class and controls are nested under a "layout" key.
     */
    @Override
    public final JSONObject getJSON() {
        // json stays null when super.getJSON() throws, and null is then what is returned.
        JSONObject json = null;
        try {
            json = super.getJSON();
            JSONObject layout = new JSONObject();
            layout.put("name", name);
            layout.put("class", className);
            layout.put("controls", LayoutUtil.getControlsJsonArray(this));
            json.put("layout", layout);
            // A null style, like any null value here, leaves its key out of the JSON.
            json.put("style", style == null ? null : style.getJSON());
            json.put("orientation", orientation);
            json.put("deviceWidth", deviceWidth);
            json.put("deviceHeight", deviceHeight);
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for Layout.");
        }
        return json;
    }

    /**
     * Empties the collections and drops the placeholder and style. It keeps id, sessionId, name,
     * className and the numeric fields.
     */
    @Override
    public final Boolean clean() {
        super.clean();
        controls.clear();
        webViewDCIDs.clear();
        layoutPlaceHolder = null;
        style = null;
        return true;
    }

    @Override
    public final int hashCode() {
        return 31 * super.hashCode() + id.hashCode();
    }

    /**
     * Two distinct Layout objects are equal only when the parent's equals accepts them and their
     * UUIDs match. Since the UUIDs are random, in practice only the same object is equal to
     * itself.
     */
    @Override
    public final boolean equals(Object obj) {
        return this == obj || super.equals(obj) && Objects.equals(id, ((Layout) obj).id);
    }
}
