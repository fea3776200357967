/*
 * Describes a client-state message as a message header plus an optional event and a MobileState.
 * The constructor tags the message type, and getJSON extends the header's JSON with these two
 * fields. clean, hashCode and equals all run the header's version first and then add this class's
 * fields.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;

import org.json.JSONObject;

public class ClientState extends ClientMessageHeader implements Serializable{		
	
	public  String event;
	public MobileState mobileState;
	
	public ClientState() {		
		setMessageType(MessageType.CLIENT_STATE);	
	}
	
	public final MobileState getMobileState() {
		return mobileState;
	}
	public final void setMobileState(MobileState mobileState) {
		this.mobileState = mobileState;
	}

	public final String getEvent() {
		return event;
	}
	public final void setEvent(String event) {
		this.event = event;
	}
	
	@Override
	public final JSONObject getJSON() {
		JSONObject json = null;
		try {
			// let's get the common object...
			json = super.getJSON();
			
			json.put("mobileState", (mobileState == null ? null : getMobileState().getJSON()));
			// When event is null, no "clientState" key is written at all, rather than one holding
			// null.
			if (null != this.getEvent()){
				// Wrap the event in its own object
				JSONObject innerEvent = new JSONObject();
				innerEvent.put("event", this.getEvent());
				json.put("clientState", innerEvent);
			}			
		}
		catch (Exception ex) {
			// If super.getJSON throws, json stays null and null is returned; a later failure
			// returns the partly filled object.
			LogInternal.logException(ex, "Error creating json object for ClientState.");
	    }
		return json;
	}
	
	@Override
	public final Boolean clean(){
		// The event string is not reset here, so it survives a clean.
		super.clean();
		if (null != mobileState) {
			mobileState.clean();
		}
		mobileState = null;
		return true;
	}
	@Override
	public final int hashCode() {
		int prime = 31;
		// The hash is seeded from the header's hash, so header fields count as well.
		int result = super.hashCode();
		result = prime * result + ((event == null) ? 0 : event.hashCode());
		result = prime * result + ((mobileState == null) ? 0 : mobileState.hashCode());
		return result;
	}
	
	@Override
	public final boolean equals(Object obj)
	{
		if(this == obj) 
		{
			return true;
		}
		else
		{
			if(super.equals(obj)) 
			{
				final ClientState other = (ClientState) obj;
				if(event == null)
				{
					if(other.event != null)
					{
						return false;
					}
				}
				else if(!event.equals(other.event)) 
				{
					return false;
				}
				if(mobileState == null)
				{
					if(other.mobileState != null)
					{
						return false;
					}
				}
				else if(!mobileState.equals(other.mobileState)) 
				{
					return false;
				}
				return true;
			}
		}
		return false;
	}
}
