/*
 * Holds three string identifiers: a webview id, a dcid and a parent layout id. equals and hashCode
 * compare all three, where null matches only null, so instances with the same three values act as
 * the same key in hash-based maps and sets.
 */
package com.tl.uic.model;

public class DCID {
	public String webviewId;
	public String dcid;
	public String parentLayoutId;

	/**
	 * Assigns through the setters; any of the three arguments may be null.
	 */
	public DCID(String wvId, String dcid, String parentLayoutId) {
		setWebviewId(wvId);
		setDcid(dcid);
		setParentLayoutId(parentLayoutId);
	}

	public final String getWebviewId() {
		return webviewId;
	}

	public final void setWebviewId(String webviewId) {
		this.webviewId = webviewId;
	}

	public final String getDcid() {
		return dcid;
	}

	public final void setDcid(String dcid) {
		this.dcid = dcid;
	}

	public final String getParentLayoutId() {
		return parentLayoutId;
	}

	public final void setParentLayoutId(String parentLayoutId) {
		this.parentLayoutId = parentLayoutId;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		// An exact class match is required, so subclass instances never compare equal to a DCID.
		if ((o == null) || (getClass() != o.getClass()))
			return false;

		DCID dcid = (DCID) o;

		if (getWebviewId() != null ? !getWebviewId().equals(dcid.getWebviewId())
				: dcid.getWebviewId() != null) {
			return false;
		}
		if (getDcid() != null ? !getDcid().equals(dcid.getDcid()) : dcid
				.getDcid() != null) {
			return false;
		}

		return ((getParentLayoutId() != null ? getParentLayoutId()
				.equals(dcid.getParentLayoutId()) : dcid
				.getParentLayoutId() == null));
	}

	@Override
	public final int hashCode() {
		// Combines the three hashes with the usual multiplier 31, using 0 for a null id.
		int result = (getWebviewId() != null ? getWebviewId().hashCode() : 0);
		result = 31 * result + (getDcid() != null ? getDcid().hashCode() : 0);
		return 31 * result
				+ (getParentLayoutId() != null ? getParentLayoutId().hashCode() : 0);
	}
}
