/*
 * Builds a custom-event message: a header tagged as a custom event that carries a name and a
 * string-to-string data map. Both values come from the constructor or the setters. getJSON nests
 * both under a "customEvent" key in the header's JSON. equals and hashCode add the two fields to
 * the header's, and clean drops them.
 */
package com.tl.uic.model;

import com.ibm.eo.util.GCUtil;
import com.ibm.eo.util.JsonUtil;
import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *Custom Event object to be logged into UIC
 */
public class CustomEvent extends ClientMessageHeader implements Serializable {

	public String name;
	public HashMap<String, String> data;


	public CustomEvent() {
		super();
		setMessageType(MessageType.CUSTOM_EVENT);
	}

    /**
     *
     * @param logOptions log level of the event
     * @param name The name of the custom event.
     * @param data Optional custom information that you can include at the custom event tag
     * as attributes to provide additional information.
     */
	public CustomEvent(final int logOptions, final String name,
			final HashMap<String, String> data) {
		super();
		setMessageType(MessageType.CUSTOM_EVENT);
		// The log level is kept on the header through setLogLevel, not in a field of this class.
		this.setLogLevel(logOptions);
		// Only the reference is stored, so later changes the caller makes to the map show up in
		// this message and in its JSON.
		this.data = data;
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final HashMap<String, String> getData() {
		return data;
	}

	public final void setData(final HashMap<String, String> data) {
		this.data = data;
	}


	public final JSONObject getJSON() {
		JSONObject myEventObj = null;
		JSONObject customEventObj = new JSONObject();

		try {
			myEventObj = super.getJSON();

			// Unlike Control, name and data are put without any null checks.
			customEventObj.put("name", this.getName());
			customEventObj.put("data", JsonUtil.getStringHashValues(this.getData()));

			myEventObj.put("customEvent", customEventObj);

		} catch (Exception je) {
			LogInternal.logException(je, "Error creating json object for CustomEvent.");
			// On failure the error is logged and the header object is returned without a
			// "customEvent" key, or null if super.getJSON failed.
			return myEventObj;
		}
		return myEventObj;
	}

	public final Boolean clean() {
		super.clean();
		name = null;
		// The map is handed to GCUtil.clean before this reference is cleared.
		GCUtil.clean(data);
        data = null;
		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An instanceof check is used here rather than an exact class match.
		if (!(obj instanceof CustomEvent))
			return false;
		CustomEvent other = (CustomEvent) obj;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

}
