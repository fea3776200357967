/*
 * Models a geolocation message: a header tagged as geolocation that carries optional event info,
 * coordinates with an accuracy, and an error code with text. getGeoJSON builds one of two shapes.
 * Coordinates are used only when both geoPermission and geoLocationReceived are true; otherwise
 * errorCode and error are used. getJSON places that under "geolocation" next to the event info.
 * equals and hashCode cover every instance field as well as the header.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;

import org.json.JSONObject;

public class GeoLocation extends ClientMessageHeader implements Serializable {
	public EventInfo eventInfo;
	public double latitude;
	public double longitude;
	/**
	 * Together with errorCode, these defaults describe the permission-denied case, so an instance
	 * whose setters were never called serializes as code 201 with this text.
	 */
	public String error="permission denied";
	public float accuracy;
	public int errorCode=ERROR_CODE_201;
	public static final int ERROR_CODE_201 = 201;
	public static final int ERROR_CODE_901 = 901;
	/**
	 * Both flags start false, so a new instance always takes the error branch in getGeoJSON.
	 */
	public boolean geoPermission = false;
	public boolean geoLocationReceived = false;

	public GeoLocation() {
		super();
		setMessageType(MessageType.GEOLOCATION);
	}

	public final EventInfo getEventInfo() {
		return eventInfo;
	}

	public final void setEventInfo(EventInfo event) {
		this.eventInfo = event;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final void setError(String error) {
		this.error = error;
	}

	public final String getError() {
		return this.error;
	}

	public final float getAccuracy() {
		return this.accuracy;
	}

	public final void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public final boolean isGeoPermission() {
		return this.geoPermission;
	}

	public final void setGeoPermission(boolean geoPermission) {
		this.geoPermission = geoPermission;
	}

	public final boolean isGeoLocationReceived() {
		return this.geoLocationReceived;
	}

	public final void setGeoLocationReceived(boolean geoLocationReceived) {
		this.geoLocationReceived = geoLocationReceived;
	}

	public final void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public final int getErrorCode() {
		return this.errorCode;
	}

	public final JSONObject getGeoJSON() {
		JSONObject geoLocationObj = null;

		try {
			geoLocationObj=new JSONObject();
			// Both flags are required; for example, permission true but received false still
			// produces the error shape without coordinates.
			if(isGeoPermission() && isGeoLocationReceived()){
				// Coordinates go under the short keys "lat" and "long", next to "accuracy".
				geoLocationObj.put("lat", this.latitude);
				geoLocationObj.put("long", this.longitude);
				geoLocationObj.put("accuracy", this.accuracy);
			}
			else{
				geoLocationObj.put("errorCode", this.errorCode);
				geoLocationObj.put("error", this.error);
			}
		} catch (Exception je) {
			LogInternal.logException(je, "Error creating json object for GeoLocation.");
			// The object is created at the start of the try block, so a failure here returns a
			// partly filled object instead of null.
			return geoLocationObj;
		}

		return geoLocationObj;
	}

	public final JSONObject getJSON() {
		JSONObject myEventObj=null;
		try {
			myEventObj = super.getJSON();
			// Event info is added only when set, unlike "geolocation", which is always put.
			if (getEventInfo() != null) {
				myEventObj.put("event", getEventInfo().getJSON());
			}
			myEventObj.put("geolocation", getGeoJSON());
		} catch (Exception je) {
			// No early return here: after logging, whatever the header object holds is returned,
			// or null if super.getJSON failed.
			LogInternal.logException(je, "Error creating json object for GeoLocation.");
		}
		return myEventObj;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Hashes the float's bit pattern, matching the bitwise comparison in equals.
		result = prime * result + Float.floatToIntBits(accuracy);
		result = prime * result + ((error == null) ? 0 : error.hashCode());
		result = prime * result + errorCode;
		result = prime * result
				+ ((eventInfo == null) ? 0 : eventInfo.hashCode());
		// The constants 1231 and 1237 are the same values Boolean.hashCode uses for true and
		// false.
		result = prime * result + (geoLocationReceived ? 1231 : 1237);
		result = prime * result + (geoPermission ? 1231 : 1237);
		long temp;
		temp = Double.doubleToLongBits(latitude);
		// Folds the 64-bit pattern of each coordinate into an int the same way Double.hashCode
		// does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An instanceof check is used here, not an exact class match as in Control.
		if (!(obj instanceof GeoLocation))
			return false;
		GeoLocation other = (GeoLocation) obj;
		if (Float.floatToIntBits(accuracy) != Float
				.floatToIntBits(other.accuracy))
			return false;
		if (error == null) {
			if (other.error != null)
				return false;
		} else if (!error.equals(other.error))
			return false;
		if (errorCode != other.errorCode)
			return false;
		if (eventInfo == null) {
			if (other.eventInfo != null)
				return false;
		} else if (!eventInfo.equals(other.eventInfo))
			return false;
		if (geoLocationReceived != other.geoLocationReceived)
			return false;
		if (geoPermission != other.geoPermission)
			return false;
		// Comparing bit patterns instead of using == makes NaN equal to itself and keeps 0.0 and
		// -0.0 apart, which stays consistent with hashCode.
		if (Double.doubleToLongBits(latitude) != Double
				.doubleToLongBits(other.latitude))
			return false;
		if (Double.doubleToLongBits(longitude) != Double
				.doubleToLongBits(other.longitude))
			return false;
		return true;
	}

}
