/*
 * Holds the style of a view: text and background colors, padding, alignment, a hidden flag,
 * table-row style, theme colors, z-index and a map of extra entries. Numeric fields use -1 to mean
 * unset, and text alignment and table-row style use null. The constructor calls clean to put these
 * markers in place. Most color setters mask to the low 24 bits, so a value stored through them is
 * never the -1 marker. getJSON writes only the set values, always includes hidden, and merges the
 * extra entries at top level. equals and hashCode cover every field.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class Style extends ModelBase implements Serializable {
    /**
     * -1 after clean; a value stored through setTextColor lies between 0 and 16777215.
     */
    public long textColor;
    public long textAlphaColor;
    public long textBGColor;
    public long textBGAlphaColor;
    public long bgColor;
    public long bgAlphaColor;
    public int zIndex;
    /**
     * clean sets this to false rather than null.
     */
    public Boolean hidden;

    public String textAlignment;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;

    public TableRowStyleType tableRowStyle;
    /**
     * Stored unmasked, unlike most colors, so a caller can pass -1 to keep it unset.
     */
    public long tableRowStyleColor;

    /**
     * colorPrimary is stored unmasked, while colorPrimaryDark and colorAccent are masked by their
     * setters.
     */
    public long colorPrimary;
    public long colorPrimaryDark;
    public long colorAccent;

    /**
     * A raw map; getJSON casts each key to String. A non-String key throws inside the loop, and
     * the error is caught and logged, so the entries after it are skipped.
     */
    public HashMap extraStyles;

    /**
     * Without clean, the numeric fields would start at 0 instead of -1 and would be serialized.
     */
    public Style() {
        this.clean();
    }

    public final long getTextColor() {
        return this.textColor;
    }

    public final void setTextColor(long textColor) {
        // Masking turns a negative input into a set color; for example, -1 & 16777215 stores
        // 16777215.
        this.textColor = this.convertToUnsignedInt(textColor);
    }

    public final long getTextAlphaColor() {
        return this.textAlphaColor;
    }

    public final void setTextAlphaColor(long textAlphaColor) {
        this.textAlphaColor = this.convertToUnsignedInt(textAlphaColor);
    }

    public final long getTextBGColor() {
        return this.textBGColor;
    }

    public final void setTextBGColor(long textBGColor) {
        this.textBGColor = this.convertToUnsignedInt(textBGColor);
    }

    public final long getTextBGAlphaColor() {
        return this.textBGAlphaColor;
    }

    public final void setTextBGAlphaColor(long textBGAlphaColor) {
        this.textBGAlphaColor = this.convertToUnsignedInt(textBGAlphaColor);
    }

    public final long getBgColor() {
        return this.bgColor;
    }

    public final void setBgColor(long bgColor) {
        this.bgColor = this.convertToUnsignedInt(bgColor);
    }

    public final long getBgAlphaColor() {
        return this.bgAlphaColor;
    }

    /**
     * Takes an int, which is widened to long before masking, so -1 again becomes 16777215.
     */
    public final void setBgAlphaColor(int bgAlphaColor) {
        this.bgAlphaColor = this.convertToUnsignedInt(bgAlphaColor);
    }

    public final Boolean getHidden() {
        return this.hidden;
    }

    public final void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public final String getTextAlignment() {
        return this.textAlignment;
    }

    public final void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public final int getPaddingTop() {
        return this.paddingTop;
    }

    public final void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public final int getPaddingRight() {
        return this.paddingRight;
    }

    public final void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public final int getPaddingBottom() {
        return this.paddingBottom;
    }

    public final void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public final int getPaddingLeft() {
        return this.paddingLeft;
    }

    public final void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public final TableRowStyleType getTableRowStyle() {
        return this.tableRowStyle;
    }

    public final void setTableRowStyle(TableRowStyleType tableRowStyle) {
        this.tableRowStyle = tableRowStyle;
    }

    public final long getTableRowStyleColor() {
        return this.tableRowStyleColor;
    }

    /**
     * Stored as given, so values above 24 bits and the -1 marker pass through.
     */
    public final void setTableRowStyleColor(long tableRowStyleColor) {
        this.tableRowStyleColor = tableRowStyleColor;
    }

    public final long getColorPrimary() {
        return this.colorPrimary;
    }

    public final void setColorPrimary(long colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    /**
     * Masks again on read, so the -1 marker from clean comes back as 16777215. getJSON therefore
     * tests the raw field.
     */
    public final long getColorPrimaryDark() {
        return this.convertToUnsignedInt(this.colorPrimaryDark);
    }

    public final void setColorPrimaryDark(long colorPrimaryDark) {
        this.colorPrimaryDark = this.convertToUnsignedInt(colorPrimaryDark);
    }

    public final long getColorAccent() {
        return this.colorAccent;
    }

    public final void setColorAccent(long colorAccent) {
        this.colorAccent = this.convertToUnsignedInt(colorAccent);
    }

    /**
     * Keeps the z-index in this class's field, where -1 means unset.
     */
    @Override
    public final int getzIndex() {
        return this.zIndex;
    }

    @Override
    public final void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public final HashMap<String, Object> getExtraStyles() {
        return this.extraStyles;
    }

    public final void setExtraStyles(HashMap<String, Object> extraStyles) {
        this.extraStyles = extraStyles;
    }

    @Override
    public final JSONObject getJSON() {
        JSONObject result = new JSONObject();

        try {
            // Each numeric entry is written only when it differs from its -1 marker; unset fields
            // leave no key.
            if (this.getTextColor() != -1L) {
                result.put("textColor", this.getTextColor());
            }

            if (this.getTextAlphaColor() != -1L) {
                result.put("textAlphaColor", this.getTextAlphaColor());
            }

            if (this.getTextBGColor() != -1L) {
                result.put("textBGColor", this.getTextBGColor());
            }

            if (this.getTextBGAlphaColor() != -1L) {
                result.put("textBGAlphaColor", this.getTextBGAlphaColor());
            }

            if (this.getBgColor() != -1L) {
                result.put("bgColor", this.getBgColor());
            }

            if (this.getBgAlphaColor() != -1L) {
                result.put("bgAlphaColor", this.getBgAlphaColor());
            }

            if (this.getTextAlignment() != null) {
                result.put("textAlign", this.getTextAlignment());
            }

            if (this.getPaddingBottom() != -1) {
                result.put("paddingBottom", this.getPaddingBottom());
            }

            if (this.getPaddingLeft() != -1) {
                result.put("paddingLeft", this.getPaddingLeft());
            }

            if (this.getPaddingRight() != -1) {
                result.put("paddingRight", this.getPaddingRight());
            }

            if (this.getPaddingTop() != -1) {
                result.put("paddingTop", this.getPaddingTop());
            }

            if (this.getTableRowStyle() != null) {
                result.put("tableRowStyle", this.getTableRowStyle().toString());
            }

            if (this.getTableRowStyleColor() != -1L) {
                result.put("tableRowStyleColor", this.getTableRowStyleColor());
            }

            // Written unconditionally. org.json removes the key when the value is null, so a null
            // hidden yields no "hidden" entry.
            result.put("hidden", this.getHidden());
            if (this.getColorPrimary() != -1L) {
                result.put("colorPrimary", this.getColorPrimary());
            }

            // Reads the field directly because getColorPrimaryDark would mask -1 to 16777215 and
            // make an unset value look set.
            if (this.colorPrimaryDark != -1L) {
                result.put("colorPrimaryDark", this.getColorPrimaryDark());
            }

            if (this.getColorAccent() != -1L) {
                result.put("colorAccent", this.getColorAccent());
            }

            if (this.getzIndex() != -1) {
                result.put("zIndex", this.getzIndex());
            }

            // Extra entries go in last, so a key such as "textColor" in the map replaces the value
            // written above.
            if (this.extraStyles != null && this.extraStyles.size() > 0) {
                for (Map.Entry pair : (Set<Map.Entry>) this.extraStyles.entrySet()) {
                    result.put((String) pair.getKey(), pair.getValue());
                }
            }
        } catch (Exception e) {
            LogInternal.logException(e, "Error creating json object for Style.");
        }

        return result;
    }

    /**
     * Resets to the unset markers and empties the extra-styles map without replacing it.
     */
    @Override
    public final Boolean clean() {
        this.textColor = -1L;
        this.textAlphaColor = -1L;
        this.textBGColor = -1L;
        this.textBGAlphaColor = -1L;
        this.bgColor = -1L;
        this.bgAlphaColor = -1L;
        this.setHidden(false);
        this.setTextAlignment(null);
        this.setPaddingBottom(-1);
        this.setPaddingLeft(-1);
        this.setPaddingRight(-1);
        this.setPaddingTop(-1);
        this.setTableRowStyle(null);
        this.tableRowStyleColor = -1L;
        this.colorPrimary = -1L;
        this.colorPrimaryDark = -1L;
        this.colorAccent = -1L;
        this.zIndex = -1;
        // Clearing in place means a map handed in through setExtraStyles is emptied for its other
        // holders too.
        if (this.getExtraStyles() == null) {
            this.setExtraStyles(new HashMap<>());
        } else {
            this.getExtraStyles().clear();
        }

        return true;
    }

    /**
     * The mask is 2^24 - 1, so only the low 24 bits remain; for example, 16777221 becomes 5.
     */
    public final Long convertToUnsignedInt(long value) {
        long mask = 16777215L;
        return value & mask;
    }

    @Override
    public final int hashCode() {
        // Each long is folded by XOR of its high and low 32 bits before mixing with the multiplier
        // 31.
        int result = 31 + (int)(this.bgAlphaColor ^ this.bgAlphaColor >>> 32);
        result = 31 * result + (int)(this.bgColor ^ this.bgColor >>> 32);
        result = 31 * result + (this.hidden == null ? 0 : this.hidden.hashCode());
        result = 31 * result + this.paddingBottom;
        result = 31 * result + this.paddingLeft;
        result = 31 * result + this.paddingRight;
        result = 31 * result + this.paddingTop;
        result = 31 * result + (this.tableRowStyle == null ? 0 : this.tableRowStyle.hashCode());
        result = 31 * result + (int)(this.tableRowStyleColor ^ this.tableRowStyleColor >>> 32);
        result = 31 * result + (this.textAlignment == null ? 0 : this.textAlignment.hashCode());
        result = 31 * result + (int)(this.textAlphaColor ^ this.textAlphaColor >>> 32);
        result = 31 * result + (int)(this.textBGAlphaColor ^ this.textBGAlphaColor >>> 32);
        result = 31 * result + (int)(this.textBGColor ^ this.textBGColor >>> 32);
        result = 31 * result + (int)(this.textColor ^ this.textColor >>> 32);
        result = 31 * result + (int)(this.colorPrimary ^ this.colorPrimary >>> 32);
        result = 31 * result + (int)(this.colorPrimaryDark ^ this.colorPrimaryDark >>> 32);
        result = 31 * result + (int)(this.colorAccent ^ this.colorAccent >>> 32);
        result = 31 * result + this.zIndex;
        result = 31 * result + (this.extraStyles == null ? 0 : this.extraStyles.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof Style)) {
            return false;
        } else {
            Style other = (Style) obj;
            if (this.bgAlphaColor != other.bgAlphaColor) {
                return false;
            }
            if (this.bgColor != other.bgColor) {
                return false;
            }
            if (this.hidden == null) {
                if (other.hidden != null) {
                    return false;
                }
            } else if (!this.hidden.equals(other.hidden)) {
                return false;
            }

            if (this.paddingBottom != other.paddingBottom) {
                return false;
            }
            if (this.paddingLeft != other.paddingLeft) {
                return false;
            }
            if (this.paddingRight != other.paddingRight) {
                return false;
            }
            if (this.paddingTop != other.paddingTop) {
                return false;
            }
            // Enum constants are singletons, so an identity comparison is enough here.
            if (this.tableRowStyle != other.tableRowStyle) {
                return false;
            }
            if (this.tableRowStyleColor != other.tableRowStyleColor) {
                return false;
            }
            if (this.textAlignment == null) {
                if (other.textAlignment != null) {
                    return false;
                }
            } else if (!this.textAlignment.equals(other.textAlignment)) {
                return false;
            }

            if (this.textAlphaColor != other.textAlphaColor) {
                return false;
            }
            if (this.textBGAlphaColor != other.textBGAlphaColor) {
                return false;
            }
            if (this.textBGColor != other.textBGColor) {
                return false;
            }
            if (this.textColor != other.textColor) {
                return false;
            }

            if (this.colorPrimary != other.colorPrimary) {
                return false;
            }
            if (this.colorPrimaryDark != other.colorPrimaryDark) {
                return false;
            }
            if (this.colorAccent != other.colorAccent) {
                return false;
            }

            if (this.zIndex != other.zIndex) {
                return false;
            }
            // Map equality compares entries by content, not by reference.
            return this.extraStyles == null ? other.extraStyles == null : this.extraStyles.equals(other.extraStyles);
        }
    }
}
