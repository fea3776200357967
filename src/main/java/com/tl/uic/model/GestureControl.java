/*
 * Describes the control a gesture acted on: its identifier, identifier type, type names and a
 * GestureControlPosition, all serialized into one JSON object. setId decides between the control's
 * XPath and the property's own id based on the UseXpathId config flag. equals and hashCode both
 * work over the same six fields, and clean drops the strings and the position after resetting the
 * position's values.
 */
package com.tl.uic.model;

import com.tl.uic.ConfigReader;
import com.tl.uic.util.LogInternal;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class GestureControl extends ModelBase implements Serializable {
  /**
   * Gesture control position information.
   */
  public GestureControlPosition gestureControlPosition;

  /**
   * Gesture control ID
   */
  public String id;

  /**
   * Gesture control ID type can be of:
   *
   * ID(-1), XPATH(-4), DYNAMICID(-3);
   */
  public IdType idType;

  /**
   * Gesture subtype
   */
  public String subType;

  /**
   * Toolset gesture Type
   */
  public String tlType;

  /**
   * Type
   */
  public String type;

  @Override
  public final String getId() {
    return id;
  }

  /**
   * A null propertyName leaves both id and idType unchanged. With UseXpathId enabled, the control
   * is identified by its XPath and idType becomes XPATH, whatever id type the property reports.
   * Otherwise the id type and id are both copied from the property as they are.
   */
  @Override
  public final void setId(PropertyName propertyName) {
    // handle the parameter
    if (propertyName != null) {
      // if we need to use the xpath no matter what
      if (ConfigReader.isConfigEnabled("UseXpathId")) {
        setIdType(IdType.XPATH);
        id = propertyName.getXPath();

        // the property name still carries its own id
        if (propertyName.getIdType() != IdType.XPATH) {
          propertyName.getId();
        }

      } else {
        setIdType(propertyName.getIdType());
        // set id
        id = propertyName.getId();
      }
    }
  }

  @Override
  public final IdType getIdType() {
    return idType;
  }

  @Override
  public final void setIdType(IdType idType) {
    this.idType = idType;
  }

  @Override
  public final String getType() {
    return type;
  }

  @Override
  public final void setType(String type) {
    this.type = type;
  }

  @Override
  public final String getSubType() {
    return subType;
  }

  @Override
  public final void setSubType(String subType) {
    this.subType = subType;
  }

  @Override
  public final String getTlType() {
    return tlType;
  }

  @Override
  public final void setTlType(String tlType) {
    this.tlType = tlType;
  }

  public final GestureControlPosition getGestureControlPosition() {
    return gestureControlPosition;
  }

  public final void setGestureControlPosition(GestureControlPosition gestureControlPosition) {
    this.gestureControlPosition = gestureControlPosition;
  }

  /**
   * Position is written first. If getGestureControlPosition() is null, the exception is logged and
   * an empty object is returned. A null idType likewise stops the build at the idType key, keeping
   * only the keys already put. The idType is written as its number, so XPATH becomes -4 and ID
   * becomes -1.
   */
  @Override
  public final JSONObject getJSON() {
    JSONObject jsonObject = new JSONObject();

    try {
      // First we add the position information
      jsonObject.put("position", getGestureControlPosition().getJSON());

      jsonObject.put("id", getId());
      jsonObject.put("idType", getIdType().getValue());
      jsonObject.put("type", getType());
      jsonObject.put("subType", getSubType());
      jsonObject.put("tlType", getTlType());
    } catch (Exception e) {
      LogInternal.logException(e, "Error creating json object for GestureControl.");
    }

    return jsonObject;
  }

  /**
   * Combines the same six fields that equals compares, with each null counting as 0, so controls
   * that are equal also hash alike.
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result =
        prime * result + ((gestureControlPosition == null) ? 0 : gestureControlPosition.hashCode());
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((idType == null) ? 0 : idType.hashCode());
    result = prime * result + ((subType == null) ? 0 : subType.hashCode());
    result = prime * result + ((tlType == null) ? 0 : tlType.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    GestureControl other = (GestureControl) obj;
    if (gestureControlPosition == null) {
      if (other.gestureControlPosition != null) {
        return false;
      }
    } else if (!gestureControlPosition.equals(other.gestureControlPosition)) {
      return false;
    }
    if (id == null) {
      if (other.id != null) {
        return false;
      }
    } else if (!id.equals(other.id)) {
      return false;
    }
    // Enum constants are singletons, so identity comparison is enough here and also covers null on
    // either side.
    if (idType != other.idType) {
      return false;
    }
    if (subType == null) {
      if (other.subType != null) {
        return false;
      }
    } else if (!subType.equals(other.subType)) {
      return false;
    }
    if (tlType == null) {
      if (other.tlType != null) {
        return false;
      }
    } else if (!tlType.equals(other.tlType)) {
      return false;
    }
    if (type == null) {
      if (other.type != null) {
        return false;
      }
    } else if (!type.equals(other.type)) {
      return false;
    }
    return true;
  }

  /**
   * The position is cleaned before its reference is dropped, so any holder that still shares it
   * sees zeroed values.
   */
  @Override
  public final Boolean clean() {
    id = null;
    subType = null;
    tlType = null;
    type = null;

    if (gestureControlPosition != null) {
      gestureControlPosition.clean();
    }

    gestureControlPosition = null;


    return true;
  }
}
