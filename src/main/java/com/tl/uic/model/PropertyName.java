/*
 * Holds the identifying data of a view: id, id type, xPath and z-index. It also holds cssId, which
 * the constructor derives from xPath. Setters change fields independently, so a later setXPath
 * does not recompute cssId.
 */
package com.tl.uic.model;

import java.io.Serializable;

public class PropertyName implements Serializable {
    public String id;
    public IdType idType;
    public String xPath;
    public int zIndex;
    public String cssId;

    public PropertyName(String id, IdType idType, String xPath, int zIndex) {
        this.setId(id);
        this.setIdType(idType);
        this.setXPath(xPath);
        this.setzIndex(zIndex);

        // When xPath is null, cssId stays null.
        if (xPath != null) {
            // Drops every character outside ASCII letters and digits; for example, "a/b[1]"
            // becomes "ab1".
            setCssId(xPath.replaceAll("[^a-zA-Z0-9]", ""));
        }
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final IdType getIdType() {
        return this.idType;
    }

    public final void setIdType(IdType idType) {
        this.idType = idType;
    }

    public final String getXPath() {
        return this.xPath;
    }

    public final void setXPath(String xPath) {
        this.xPath = xPath;
    }

    public final int getzIndex() {
        return this.zIndex;
    }

    public final void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public final String getCssId() {
        return this.cssId;
    }

    public final void setCssId(String cssId) {
        this.cssId = cssId;
    }
}
