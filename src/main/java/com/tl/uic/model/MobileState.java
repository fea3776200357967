/*
 * Holds the device snapshot for a client state message: storage, memory, battery, addresses,
 * carrier, orientations, screen size, connection and a nested AndroidState. Setters fill it, and
 * getJSON writes every field flat, with androidState nested. equals and hashCode judge whether two
 * snapshots describe the same device settings. A client state with the same settings therefore
 * compares equal even when free storage or memory has moved.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

/**
 * The device's state in a client state message.
 */
public class MobileState implements Serializable {
    /**
     * Free storage and free memory are sent in the JSON but take no part in equality or hashing.
     */
    public long freeStorage;
    public long freeMemory;
    public int battery;
    public String ip;
    public String ipv6;
    public String carrier;
    public int orientation;
    public int pageOrientation;
    public int deviceHeight;
    public int deviceWidth;
    public String connectionType;
    public String networkReachability;
    public AndroidState androidState;

    public final void setFreeStorage(long freeStorage) {
        this.freeStorage = freeStorage;
    }

    public final void setFreeMemory(long freeMemory) {
        this.freeMemory = freeMemory;
    }

    public final void setBattery(int battery) {
        this.battery = battery;
    }

    public final void setIp(String ip) {
        this.ip = ip;
    }

    public final void setIpv6(String ipv6) {
        this.ipv6 = ipv6;
    }

    public final void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public final int getOrientation() {
        return orientation;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final int getPageOrientation() {
        return pageOrientation;
    }

    public final void setPageOrientation(int pageOrientation) {
        this.pageOrientation = pageOrientation;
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

    public final void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public final void setNetworkReachability(String networkReachability) {
        this.networkReachability = networkReachability;
    }

    public final void setAndroidState(AndroidState androidState) {
        this.androidState = androidState;
    }

    /**
     * Null string fields and a null androidState drop out of the JSON, since org.json removes a
     * key that is put with null. The primitive fields always appear, as 0 when they were never
     * set.
     */
    public final JSONObject getJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("freeStorage", freeStorage);
            json.put("freeMemory", freeMemory);
            json.put("battery", battery);
            json.put("ip", ip);
            json.put("ipv6", ipv6);
            json.put("carrier", carrier);
            json.put("orientation", orientation);
            json.put("pageOrientation", pageOrientation);
            json.put("deviceHeight", deviceHeight);
            json.put("deviceWidth", deviceWidth);
            json.put("connectionType", connectionType);
            json.put("networkReachability", networkReachability);
            json.put("androidState", androidState == null ? null : androidState.getJSON());
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for MobileState.");
        }
        return json;
    }

    /**
     * Drops only the nested androidState. Primitive values and strings stay, so a cleaned state
     * still compares by those.
     */
    public final Boolean clean() {
        androidState = null;
        return true;
    }

    /**
     * Free storage and memory change all the time, so they are left out: a client state counts
     * as changed when the device's settings do.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(battery, ip, ipv6, carrier, orientation, pageOrientation, deviceHeight, deviceWidth,
                connectionType, networkReachability, androidState);
    }

    /**
     * Compares the same eleven fields that hashCode hashes, which keeps the two consistent. For
     * example, two snapshots that differ only in freeMemory are equal. androidState is compared
     * through its own equals.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MobileState other = (MobileState) obj;
        return battery == other.battery && orientation == other.orientation
                && pageOrientation == other.pageOrientation && deviceHeight == other.deviceHeight
                && deviceWidth == other.deviceWidth && Objects.equals(ip, other.ip)
                && Objects.equals(ipv6, other.ipv6) && Objects.equals(carrier, other.carrier)
                && Objects.equals(connectionType, other.connectionType)
                && Objects.equals(networkReachability, other.networkReachability)
                && Objects.equals(androidState, other.androidState);
    }
}
