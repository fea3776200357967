/*
 * Models a control-event message: a ClientMessageHeader tagged as a control message that carries a
 * target, event info, a focus-in offset, optional raw image bytes and a logical page name. getJSON
 * starts from the header's JSON and adds only the fields that are set. hashCode and equals add
 * every one of these fields to the header's own comparison. clean releases the fields so the
 * instance can be reused.
 */
package com.tl.uic.model;

import android.util.Base64;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

public class Control extends ClientMessageHeader implements Serializable {

	public Target target;
	public EventInfo eventInfo;
	public long focusInOffset;
	/**
	 * Holds raw, unencoded bytes; getJSON does the Base64 encoding, so storing already-encoded
	 * text here would encode it twice.
	 */
	public byte[] base64Image;
	public String touchedOnLogicalPageName;

	public Control() {
		super();
		setMessageType(MessageType.CONTROL);
	}

	public final Target getTarget() {
		return target;
	}

	public final void setTarget(Target screen) {
		this.target = screen;
	}

	public final EventInfo getEventInfo() {
		return eventInfo;
	}

	public final void setEventInfo(EventInfo event) {
		this.eventInfo = event;
	}

	public final long getFocusInOffset() {
		return focusInOffset;
	}

	public final void setFocusInOffset(long focusInOffset) {
		this.focusInOffset = focusInOffset;
	}

	public final byte[] getBase64Image() {
		return base64Image;
	}

	public final void setBase64Image(byte[] base64Image) {
		this.base64Image = base64Image;
	}

	public void setTouchedOnLogicalPageName(String name) {
		this.touchedOnLogicalPageName = name;

	}

	public String getTouchedOnLogicalPageName() {
		return this.touchedOnLogicalPageName;
	}

	public final JSONObject getJSON() {
		JSONObject myObj = null;
		try {
			myObj = super.getJSON();
			// The offset is written only when positive, so zero (the value clean resets to) and
			// negative values are left out of the JSON.
			if (getFocusInOffset() > 0) {
				myObj.put("focusInOffset", getFocusInOffset());
			}
			if (getTarget() != null) {
				myObj.put("target", getTarget().getJSON());
			}
			if (getEventInfo() != null) {
				myObj.put("event", getEventInfo().getJSON());
			}
			if (getBase64Image() != null) {
				// NO_WRAP keeps the encoded image on a single line with no line breaks inserted.
				myObj.put("base64Representation", Base64.encodeToString(getBase64Image(), Base64.NO_WRAP));
			}
			if  (getTouchedOnLogicalPageName() != null) {
				myObj.put("touchedOnLogicalPageName", getTouchedOnLogicalPageName());
			}
		} catch (Exception je) {
			// Any exception from the header or from a nested getJSON is logged, not rethrown. The
			// result is the partly filled object, or null if super.getJSON itself failed.
			LogInternal.logException(je, "Error creating json object for Control.");
			return myObj;
		}
		return myObj;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result
				+ ((eventInfo == null) ? 0 : eventInfo.hashCode());
		result = prime * result + ((target == null) ? 0 : target.hashCode());
		// Arrays.hashCode hashes the bytes by content, matching Arrays.equals in equals, so two
		// messages holding equal bytes in different arrays hash alike.
		result = prime * result + ((base64Image == null) ? 0 : Arrays.hashCode(base64Image));
		// Folds the 64-bit offset into an int by XORing its high and low halves, the same way
		// Long.hashCode does.
		result = prime * result + (int) (focusInOffset ^ (focusInOffset >>> 32));
		result = prime * result + ((touchedOnLogicalPageName == null) ? 0 : touchedOnLogicalPageName.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An exact class match is required, so an instance of any subclass never equals a plain
		// Control.
		if (getClass() != obj.getClass())
			return false;
		Control other = (Control) obj;
		if (eventInfo == null) {
			if (other.eventInfo != null)
				return false;
		} else if (!eventInfo.equals(other.eventInfo))
			return false;
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		if (!Arrays.equals(base64Image, other.base64Image))
			return false;
		if (this.focusInOffset != other.focusInOffset)
			return false;
		if (touchedOnLogicalPageName == null ? other.touchedOnLogicalPageName != null
				: !touchedOnLogicalPageName.equals(other.touchedOnLogicalPageName))
			return false;
		return true;
	}

	@Override
	public final Boolean clean() {
		// Nested target and event info are cleaned before their references are dropped; clean
		// always reports true.
		super.clean();
		if (target != null) {
			target.clean();
		}
		target = null;
		if (eventInfo != null) {
			eventInfo.clean();
		}
		eventInfo = null;
		focusInOffset = 0;
		base64Image = null;
		touchedOnLogicalPageName = null;
		return true;
	}
}
