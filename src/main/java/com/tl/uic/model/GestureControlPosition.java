/*
 * Holds a control's pixel height and width and its relative x and y, and serializes them with the
 * two relative values joined into one comma-separated relXY string.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Position class.
 */
@SuppressWarnings("serial")
public class GestureControlPosition extends ModelBase implements Serializable {
  public int height;
  public int width;
  public float relX;
  public float relY;

  public final int getHeight() {
    return height;
  }

  public final void setHeight(int height) {
    this.height = height;
  }

  public final int getWidth() {
    return width;
  }

  public final void setWidth(int width) {
    this.width = width;
  }

  public final float getRelX() {
    return relX;
  }

  public final void setRelX(float relX) {
    this.relX = relX;
  }

  public final float getRelY() {
    return relY;
  }

  public final void setRelY(float relY) {
    this.relY = relY;
  }

  @Override
  public final JSONObject getJSON() {
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("height", getHeight());
      jsonObject.put("width", getWidth());
      // Floats are concatenated in their default string form. For example, relX 0.5 and relY 0.25
      // give "0.5,0.25".
      jsonObject.put("relXY", getRelX() + "," + getRelY());

    } catch (Exception e) {
      LogInternal.logException(e, "Error creating json object for GestureControlPosition.");
    }

    return jsonObject;
  }

  /**
   * Resets every field to zero and always reports success.
   */
  @Override
  public final Boolean clean() {
    height = 0;
    width = 0;
    relX = 0;
    relY = 0;
    
    return true;
  }

}
