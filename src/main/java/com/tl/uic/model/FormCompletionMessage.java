/*
 * Models a form-completion message: a header tagged as form completion that carries two Boolean
 * flags, submitted and valid. getJSON nests the flags under "formCompletion". equals and hashCode
 * include both flags, and clean resets them to false instead of clearing them to null.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A UIC Message that notifies the server that the data collection for a form has been completed.
 */
public class FormCompletionMessage extends ClientMessageHeader implements Serializable {

	/**
	 * equals and hashCode call methods on both flags, so each must be non-null when those run. The
	 * no-arg constructor and clean set them to false, but the setters accept null.
	 */
	public Boolean submitted;
	public Boolean valid;

	public FormCompletionMessage() {
		super();
		setMessageType(MessageType.FORM_COMPLETION);
		setSubmitted(false);
		setValid(false);
	}

	public FormCompletionMessage(final Boolean submitted, final Boolean valid) {
		super();
		setMessageType(MessageType.FORM_COMPLETION);
		setSubmitted(submitted);
		setValid(valid);
	}

	public final Boolean getSubmitted() {
		return submitted;
	}

	public final void setSubmitted(final Boolean submitted) {
		this.submitted = submitted;
	}

	public final Boolean getValid() {
		return valid;
	}

	public final void setValid(final Boolean valid) {
		this.valid = valid;
	}

	@Override
	public final boolean equals(final Object o) {
		if (this == o)
			return true;
		// The exact class is checked before super.equals, so a subclass instance never compares
		// equal.
		if (((o == null) || (this.getClass() != o.getClass()))) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}
		FormCompletionMessage that = (FormCompletionMessage) o;

		if (!submitted.equals(that.submitted)) {
			return false;
		}
		return valid.equals(that.valid);
	}

	@Override
	public final int hashCode() {
		int result = super.hashCode();
		result = 31 * result + submitted.hashCode();
		return 31 * result + valid.hashCode();
	}

	public final JSONObject getJSON() {
		JSONObject myObj = null;
		JSONObject formCompletionObj = new JSONObject();

		try {
			myObj = super.getJSON();
			// Written as JSON booleans under "submitted" and "valid".
			formCompletionObj.put("submitted", this.getSubmitted());
			formCompletionObj.put("valid", this.getValid());
			myObj.put("formCompletion", formCompletionObj);
		} catch (Exception je) {
			LogInternal.logException(je, "Error creating json object for FormCompletionMessage.");
			return myObj;
		}
		return myObj;
	}

	@Override
	public final Boolean clean() {
		super.clean();
		// Resetting to FALSE rather than null keeps equals and hashCode usable on a cleaned
		// instance.
		this.valid = Boolean.FALSE;
		this.submitted = Boolean.FALSE;
		return true;
	}

}
