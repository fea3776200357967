package com.tl.uic.model;

import android.util.Base64;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gesture class to hold all information about a performed gesture.
 */
@SuppressWarnings("serial")
public class Gesture extends ClientMessageHeader implements Serializable {

  /**
   * Event information.
   */
  public EventInfo eventInfo;

  /**
   * List of all touches during the gesture.
   */
  public Touch[][] touches;

  /**
   * Direction information of the swipe or pinch event.
   */
  public String direction;

  /**
   * Velocity information x direction
   */
  public float velocityX;

  /**
   * Velocity information y direction
   */
  public float velocityY;

  /**
   * Image of the screen when the gesture happened; sent base64 encoded.
   */
  public byte[] base64Image;

  /**
   * Logical page name of the touched view.
   */
  public String touchedOnLogicalPageName;

  /**
   * The constructor fixes the message type to GESTURE, so every instance is tagged before any
   * other field is set.
   */
  public Gesture() {
    super();
    // set the type of message
    setMessageType(MessageType.GESTURE);
  }

  public final EventInfo getEventInfo() {
    return eventInfo;
  }

  public final void setEventInfo(EventInfo eventInfo) {
    this.eventInfo = eventInfo;
  }

  public final void setTouches(Touch[][] touches) {
    this.touches = touches;
  }

  public final Touch[][] getTouches() {
    return touches;
  }

  public final String getDirection() {
    return direction;
  }

  public final void setDirection(String direction) {
    this.direction = direction;
  }

  public final float getVelocityX() {
    return velocityX;
  }

  public final void setVelocityX(float velocityX) {
    this.velocityX = velocityX;
  }

  public final float getVelocityY() {
    return velocityY;
  }

  public final void setVelocityY(float velocityY) {
    this.velocityY = velocityY;
  }

  public final byte[] getBase64Image() {
    return base64Image;
  }

  public final void setBase64Image(byte[] base64Image) {
    this.base64Image = base64Image;
  }

  public final String getTouchedOnLogicalPageName() {
    return touchedOnLogicalPageName;
  }

  public final void setTouchedOnLogicalPageName(String touchedOnLogicalPageName) {
    this.touchedOnLogicalPageName = touchedOnLogicalPageName;
  }

  /**
   * Builds the gesture message from the header JSON; any exception is logged and the partially
   * filled object, or null if the header call failed, is returned.
   */
  @Override
  public final JSONObject getJSON() {
    JSONObject jsonObject = null;
    try {
      jsonObject = super.getJSON();

      // if we have an eventInfo available...
      if (getEventInfo() != null) {
        jsonObject.put("event", getEventInfo().getJSON());

        // depending on the TL event we add more info
        // e.g. velocity is only added for a swipe
        if ("swipe".equals(getEventInfo().getTlEvent())) {
          // add direction info
          jsonObject.put("direction", getDirection());
          // add velocity
          jsonObject.put("velocityX", getVelocityX());
          jsonObject.put("velocityY", getVelocityY());
        }

        // pinch also has a direction info
        if ("pinch".equals(getEventInfo().getTlEvent())) {
          // add direction info
          jsonObject.put("direction", getDirection());
        }
      }

      // The touches key is written only when the array is non-null, and touchedOnLogicalPageName
      // is tied to it, so that name never appears without touches.
      if (getTouches() != null) {
        // Build the json string
        // touches is an array of arrays, the value it holds when toString() is called is ugly, so
        // build the json manually
        // Output will be:
        // [[{"time":1414412398780,"x":482,"y":1076},{"time":1414412398880,"x":482,"y":1076}],[{"time":1414412399150,"x":473,"y":1093},{"time":1414412399290,"x":483,"y":1076}],[{"time":1414412399544,"x":241,"y":866},{"time":1414412399634,"x":241,"y":856}],[{"time":1414412399781,"x":239,"y":849},{"time":1414412399929,"x":235,"y":163}]]
        StringBuffer jsonString = new StringBuffer();
        // An empty outer array skips the loop and yields "[]".
        if (touches.length != 0) {

          // iterate array
          for (int i = 0; i < touches.length; i++) {

            StringBuffer arrayString = new StringBuffer();
            // An empty inner array yields "[]" for that slot; the trailing comma is dropped only
            // when something was appended.
            if (touches[i].length != 0) {

              // iterate array
              for (int y = 0; y < touches[i].length; y++) {
                // A null inner array or null Touch throws here, is caught below, and leaves
                // touches out of the result.
                arrayString.append(touches[i][y].getJSON() + ",");
              }
              arrayString.deleteCharAt(arrayString.length() - 1);
            }

            jsonString.append("[" + arrayString.toString() + "],");
          }
          // Removes the comma after the last inner array, e.g. "[a],[b]," becomes "[a],[b]".
          jsonString.deleteCharAt(jsonString.length() - 1);

        }
        jsonString.insert(0, "[");
        jsonString.append("]");

        jsonObject.put("touches", new JSONArray(jsonString.toString()));

        // add touchedOnLogicalPageName
        jsonObject.put("touchedOnLogicalPageName", getTouchedOnLogicalPageName());
      }



      // The raw bytes are Base64 encoded with NO_WRAP so the JSON value has no line breaks.
      if (getBase64Image() != null) {
        // add base64Image information info
        jsonObject.put("base64Representation", Base64.encodeToString(getBase64Image(),
            Base64.NO_WRAP));
      }

    } catch (Exception e) {
      LogInternal.logException(e, "Error creating json object for Gesture.");
    }
    return jsonObject;
  }

  /**
   * Only eventInfo and touchedOnLogicalPageName are hashed, so objects equal under equals always
   * share a hash code.
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((eventInfo == null) ? 0 : eventInfo.hashCode());
    result = prime * result
        + ((touchedOnLogicalPageName == null) ? 0 : touchedOnLogicalPageName.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Gesture other = (Gesture) obj;
    if (eventInfo == null) {
      if (other.eventInfo != null) {
        return false;
      }
    } else if (!eventInfo.equals(other.eventInfo)) {
      return false;
    }

    if (touches == null) {
      if (other.touches != null) {
        return false;
      }
    } else {
      // Touches are compared by reference, so two gestures with equal but separate arrays are not
      // equal.
      if (touches != other.touches) {
        return false;
      }

      // The image is compared only when touches is non-null.
      if (!Arrays.equals(base64Image, other.base64Image)) {
        return false;
      }
    }

    if (touchedOnLogicalPageName == null ? other.touchedOnLogicalPageName != null
        : !touchedOnLogicalPageName.equals(other.touchedOnLogicalPageName)) {
      return false;
    }


    return true;
  }

  /**
   * Releases nested objects and clears references; direction and the velocities keep their values.
   */
  @Override
  public final Boolean clean() {
    super.clean();

    if (eventInfo != null) {
      eventInfo.clean();
    }
    eventInfo = null;

    if (touches != null) {
      for (Touch[] array : touches) {
        // A null inner array or null Touch throws a NullPointerException here.
        for (Touch touch : array) {
          touch.clean();
        }
      }
    }

    touches = null;

    base64Image = null;
    touchedOnLogicalPageName = null;


    return true;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("Gesture [eventInfo=");
    builder.append(eventInfo);
    builder.append(", touches=");
    builder.append(touches);
    builder.append(", direction=");
    builder.append(direction);
    builder.append(", velocityX=");
    builder.append(velocityX);
    builder.append(", velocityY=");
    builder.append(velocityY);
    builder.append(", base64Image=");
    builder.append(Arrays.toString(base64Image));
    builder.append(", touchedOnLogicalPageName=");
    builder.append(touchedOnLogicalPageName);
    builder.append("]");
    return builder.toString();
  }
}
