package com.tl.uic.model;

/**
 * Placeholder message for a click.
 */
public class ClickPlaceHolder extends MessagePlaceHolder {

	public ClickPlaceHolder(String id) {
		// Passes the fixed type name and number for click placeholders along with the caller's id.
		super("ClickPlaceHolder", 6666666, id);
	}

}
