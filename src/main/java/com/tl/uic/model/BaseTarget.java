package com.tl.uic.model;

import android.text.TextUtils;

import com.ibm.eo.util.GCUtil;
import com.ibm.eo.util.JsonUtil;
import com.tl.uic.ConfigReader;
import com.tl.uic.model.kotlin.Accessibility;
import com.tl.uic.util.AppendMapUtil;
import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Model class holding the properties of a target.
 */
public class BaseTarget extends ModelBase implements Serializable {

		public String targetId;
		public IdType idType;
		public String type;
		public String subType;
		public Position position;
		public HashMap currentState;
		// tlType defines the common TLType of a target.
		public String tlType;
		public Style style;
		public Image image;
		public String mid; // The map id
		public int zIndex; // -1 means not set
		public String xPathId;
		public String cssId;
		public Image imageBackground;
		public Accessibility accessibility;
		public String originalId; // the view's own id when the id is an XPath
		
		/**
		 * A new target starts with the plain ID type and a zIndex of -1, meaning not set, so
		 * setStyle copies no zIndex until setId supplies one.
		 */
		public BaseTarget() {
			setIdType(IdType.ID);
			setzIndex(-1);
		}
		
		/**
		 * Returns the id of the target.
		 */
		public final String getId() {
			return targetId;
		}

		// Don't set directly. Use setId(PropertyName) instead
		public final void setId(String id) {
		}
		
		/**
		 * Set the id based on the parameter like PropertyName and accessibility.
		 * @param p property name holding the id information
		 */
		public final void setId(PropertyName p) {
			// A null PropertyName leaves every field untouched, including the previous id, mid,
			// zIndex, cssId and xPathId.
			if( null != p ) {		
				originalId = null;
				 // use dynamic accessibility first if available
				if( null != this.accessibility && !TextUtils.isEmpty(accessibility.getId())) {
					targetId = accessibility.getId();
					// as it is using dynamic accessibility id, so the id type will always be DYNAMIC...
					setIdType(IdType.DYNAMICID);
				//use xpath id if configured
				}else if(ConfigReader.isConfigEnabled("UseXpathId")){
					setIdType(IdType.XPATH);
					
					targetId = p.getXPath();
					if(p.getIdType() != IdType.XPATH){
						// The view's own id is kept as the original id.
						originalId = p.getId();
					}
				}else{
					setIdType(p.getIdType());
					targetId = p.getId();
				}
				
				// assign mapping id
				setMid(AppendMapUtil.getMapId(targetId));
				setzIndex(p.getzIndex());
				setCssId(p.getCssId());
				// zIndex, cssId and xPathId are copied from the PropertyName on every branch, even
				// when the id came from accessibility.
				setXPathId(p.getXPath());
			 }
		}
		
		/**
		 * Returns the view's own id when setId chose its XPath, else the id chosen by setId.
		 */
		public final String getOriginalId(){
			return originalId != null ? originalId : targetId;
		}

		public IdType getIdType() {
			return idType;
		}

		public void setIdType(IdType idType) {
			this.idType = idType;
		}

		public final String getType() {
			return type;
		}

		public final void setType(String type) {
			this.type = type;
		}

		public final String getSubType() {
			return subType;
		}

		public final void setSubType(String subType) {
			this.subType = subType;
		}

		public final Position getPosition() {
			return position;
		}

		public final void setPosition(Position position) {
			this.position = position;
		}

		public final HashMap<String, Object> getCurrentState() {
			return currentState;
		}

		public final void setCurrentState(HashMap<String, Object> currentState) {
			this.currentState = currentState;
		}

		public final String getTlType() {
			return tlType;
		}

		public final void setTlType(String tlType) {
			this.tlType = tlType;
		}

		public final Style getStyle() {
			return style;
		}

		/**
		 * The zIndex is pushed into the style only when it is 0 or more; a null style with a set
		 * zIndex throws a NullPointerException.
		 */
		public final void setStyle(Style style) {
			this.style = style;
			//add zIndex if it is set
			if(getzIndex() > -1){
				this.style.setzIndex(getzIndex());
			}
		}

		public final Image getImage() {
			return image;
		}

		public final void setImage(Image image) {
			this.image = image;
		}

		public final String getMid() {
			return mid;
		}

		public final void setMid(String mid) {
			this.mid = mid;
		}			

		public int getzIndex() {
			return zIndex;
		}

		public void setzIndex(int zIndex) {
			this.zIndex = zIndex;
		}

		public String getXPathId() {
			return xPathId;
		}

		public void setXPathId(String xPathId) {
			this.xPathId = xPathId;
		}

		public String getCssId() {
			return cssId;
		}

		public void setCssId(String cssId) {
			this.cssId = cssId;
		}
		
		public final Image getImageBackground() {
			return imageBackground;
		}

		public final void setImageBackground(Image imageBackground) {
			this.imageBackground = imageBackground;
		}

		public final Accessibility getAccessibility() {
			return accessibility;
		}

		public final void setAccessibility(Accessibility accessibility) {
			this.accessibility = accessibility;
		}

		/**
		 * Convert object to JSON Object.
		 */
		public JSONObject getJSON ()
		{
			JSONObject obj = new JSONObject();
			try 
			{
				obj.put("id", getId());
				obj.put("cssId", getCssId());
				// idType must be non-null here; a NullPointerException is caught below and the
				// partly filled object is returned.
				obj.put("idType", getIdType().getValue());
				obj.put("type", getType());
				obj.put("subType", getSubType());
				// Null-valued puts remove the key from the JSONObject, so absent parts are left
				// out instead of written as null.
				obj.put("position", (position == null ? null : getPosition().getJSON()));
				//Convert hash map to json object....
				obj.put("currState", JsonUtil.getHashValues(getCurrentState()));
				obj.put("style", (style == null ? null : getStyle().getJSON()));
				obj.put("tlType", (tlType == null ? null : getTlType()));
				obj.put("mid", (mid == null ? null : getMid()));
				obj.put("accessibility", (accessibility == null ? null : getAccessibility().getJSON()));
				if(getImage() != null){
					obj.put("image", image.getJSON());
				}
				if(getImageBackground() != null){
					obj.put("imageBackground", imageBackground.getJSON());
				}
				if(getOriginalId() != null){
					obj.put("originalId", getOriginalId());
				}
			} 
			catch (Exception e) 
			{
				// Any failure is logged and the keys added so far are still returned.
				LogInternal.logException(e, "Error creating json object for BaseTarget.");
			}
			return obj;
		}
		
		@Override
		public int hashCode()
		{
			// Hashes the same fields equals compares, so equal targets share a hash code.
			int prime = 31;
			int result = 1;
			
			result = prime * result + ((targetId == null) ? 0 : targetId.hashCode());
			result = prime * result + ((position == null) ? 0 : position.hashCode());
			result = prime * result + ((subType == null) ? 0: subType.hashCode());
			result = prime * result + ((type == null) ? 0: type.hashCode());
			result = prime * result + ((accessibility == null) ? 0: accessibility.hashCode());
			return result;
		}
		
		/**
		 * Compare the current object with the incoming objects.
		 */
		@Override
		public boolean equals (Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if(obj == null) 
			{
				return false;
			}
			if(getClass() != obj.getClass()) 
			{
				return false;
			}
			
			// The getClass check above means subclasses never equal a BaseTarget or each other
			// across types.
			final BaseTarget other = (BaseTarget) obj;
			// Compare the target id
			if (targetId == null)
			{
				if(other.targetId != null)
				{
					return false;
				}
			}
			else if(!targetId.equals(other.targetId)) 
			{
				return false;
			}
			if(position == null)
			{
				if(other.position != null)
				{
					return false;
				}
			}
			else if(!position.equals(other.position)) 
			{
				return false;
			}			
			if(subType == null)
			{
				if(other.subType != null)
				{
					return false;
				}
			}
			else if(!subType.equals(other.subType)) 
			{
				return false;
			}			
			if(type == null)
			{
				if(other.type != null)
				{
					return false;
				}
			}
			else
			{
				if(!type.equals(other.type)) 
				{
					return false;
				}
			}
			if(accessibility == null ? other.accessibility != null : !accessibility.equals(other.accessibility))
			{
				return false;
			}
			return true;
		}

		/**
		 * Releases references for reuse or garbage collection; style, image, mid and the other ids
		 * are left as they were.
		 */
		public Boolean clean(){			
			
			targetId = null;				
			type = null;
			subType = null;
			
			if(null != position){
				position.clean();
			}
			position = null;
			
			GCUtil.clean(currentState);
			
			currentState = null;
			tlType = null;
			
			accessibility = null;
			return true;
		}
}
