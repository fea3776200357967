/*
 * Carries an image description for a message. The image is given either as raw bytes, which are
 * base64 encoded on output, or as a value with a type such as a URL or a checksum, plus an
 * optional position, description, MIME type and extra properties. getJSON writes only the fields
 * that are set, then merges the additional properties into the same top-level object. equals and
 * hashCode compare the image bytes by content together with description, position, type and value;
 * mimeExtension and additionalProperties take part in neither.
 */
package com.tl.uic.model;

import android.util.Base64;

import com.ibm.eo.util.JsonUtil;
import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Image class used for sending back a base64 encoded image information.
 */
@SuppressWarnings("serial")
public class Image extends ModelBase implements Serializable {

  /**
   * Base 64 encoded image.
   */
  public byte[] base64Image;

  /**
   * Where the image sits. It is written under "position" when set and is compared in equals and
   * hashCode.
   */
  public Position position;

  /**
   * Value can be a image url or image ID. (In case of icon font, it's the value you see in html.)
   */
  public String value;

  /**
   * What needs to be in the value: URL, ID, SHA256 checksum
   */
  public String type;

  /**
   * Description
   */
  public String description;

  /**
   * MIME extension type (image/jpeg) or (image/png)
   */
  public String mimeExtension;

  /**
   * All additional properties (these are used in web context)
   */
  public HashMap<String, Object> additionalProperties;

  /**
   * Constructor without any parameters.
   */
  public Image() {

  }

  /**
   * Constructor with base64 image.
   * 
   * @param image base64 image
   */
  public Image(byte[] image) {
    super();
    base64Image = image;
  }

  public Image(String value, String type) {
    this.value = value;
    this.type = type;
  }

  /**
   * Stores the enum's lowercase name, so ImageType.SHA256_CHECKSUM becomes "sha256_checksum". A
   * null type throws NullPointerException here.
   */
  public Image(String value, ImageType type, String description) {
    this.value = value;
    this.type = type.toString();
    this.description = description;
  }

  public Image(String value, String type, String description) {
    this.value = value;
    this.type = type;
    this.description = description;
  }

  public byte[] getBase64Image() {
    return base64Image;
  }

  @Override
  public final Position getPosition() {
    return position;
  }

  @Override
  public final void setPosition(Position position) {
    this.position = position;
  }

  public final String getValue() {
    return value;
  }

  public final void setValue(String value) {
    this.value = value;
  }

  @Override
  public final String getType() {
    return type;
  }

  @Override
  public final void setType(String type) {
    this.type = type;
  }

  public final String getDescription() {
    return description;
  }

  public final void setDescription(String description) {
    this.description = description;
  }

  public final String getMimeExtension() {
    return mimeExtension;
  }

  public final void setMimeExtension(String mimeExtension) {
    this.mimeExtension = mimeExtension;
  }

  public final HashMap<String, Object> getAdditionalProperties() {
    return additionalProperties;
  }

  public final void setAdditionalProperties(HashMap<String, Object> additionalProperties) {
    this.additionalProperties = additionalProperties;
  }

  /**
   * Arrays.hashCode hashes the byte contents, matching the Arrays.equals check in equals, so two
   * instances holding equal but separate byte arrays hash alike.
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((getBase64Image() == null) ? 0 : Arrays.hashCode(getBase64Image()));
    result = prime * result + ((description == null) ? 0 : description.hashCode());
    result = prime * result + ((position == null) ? 0 : position.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    result = prime * result + ((value == null) ? 0 : value.hashCode());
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
    Image other = (Image) obj;
    if (getBase64Image() == null) {
      if (other.getBase64Image() != null) {
        return false;
      }
    } else if (!Arrays.equals(getBase64Image(), other.getBase64Image())) {
      return false;
    }
    if (description == null) {
      if (other.description != null) {
        return false;
      }
    } else if (!description.equals(other.description)) {
      return false;
    }
    if (position == null) {
      if (other.position != null) {
        return false;
      }
    } else if (!position.equals(other.position)) {
      return false;
    }
    if (type == null) {
      if (other.type != null) {
        return false;
      }
    } else if (!type.equals(other.type)) {
      return false;
    }
    if (value == null) {
      if (other.value != null) {
        return false;
      }
    } else if (!value.equals(other.value)) {
      return false;
    }
    return true;
  }

  /**
   * The position object is cleaned in place but stays attached to this image, while the byte array
   * and the value, type and description strings are dropped.
   */
  @Override
  public final Boolean clean() {
    if (position != null) {
      position.clean();
    }

    base64Image = null;
    value = null;
    type = null;
    description = null;

    return true;
  }

  @Override
  public final JSONObject getJSON() {
    JSONObject object = new JSONObject();

    try {
      if (position != null) {
        object.put("position", position.getJSON());
      }

      // NO_WRAP keeps the encoded text on a single line with no line breaks.
      if (getBase64Image() != null) {
        object.put("base64Image", Base64.encodeToString(getBase64Image(), Base64.NO_WRAP));
      }

      if (value != null) {
        object.put("value", getValue());
      }

      if (type != null) {
        object.put("type", getType());
      }

      if (description != null) {
        object.put("description", getDescription());
      }

      if (mimeExtension != null) {
        object.put("mimeExtension", getMimeExtension());
      }

      // If the additional properties are available, then process them
      if (getAdditionalProperties() != null) {

        // An empty map adds nothing to the output.
        if (getAdditionalProperties().size() > 0) {
          // now also convert all properties we are saving in the hashmap
          JSONObject propertiesJSONObject = JsonUtil.getHashValues(getAdditionalProperties());

          if (propertiesJSONObject != null) {

            // Each converted property becomes a top-level key. A property whose name matches a
            // field written above, for example "value", replaces that earlier entry.
            Iterator<?> keys = propertiesJSONObject.keys();

            while (keys.hasNext()) {
              String key = (String) keys.next();

              // Each key has its own try, so one failing key is logged and skipped while the
              // remaining keys are still copied.
              try {
                Object additionalObject = propertiesJSONObject.get(key);
                if (additionalObject != null) {
                  object.put(key, additionalObject);
                }
              } catch (Exception e) {
                LogInternal.logException(e, "Error creating json object for Image.");
              }
            }
          }

        }

      }



    } catch (Exception e) {
      LogInternal.logException(e, "Error creating json object for Image.");
    }

    return object;
  }
}
