package com.tl.uic.model;

/**
 * Gesture place holder object.
 */
public class GesturePlaceHolder extends MessagePlaceHolder {

  /**
   * Screen view name.
   */
  public String screenViewName;

  /**
   * Gesture place holder constructor.
   *
   * @param methodId method id to make a unique id of the gesture
   * @param screenViewName screen view name
   */
  public GesturePlaceHolder(String methodId, String screenViewName) {
    // Fixed type name and number, with methodId making the id unique per gesture.
    super("GesturePlaceHolder", 7777777, methodId);
    this.screenViewName = screenViewName;
  }

  public String getScreenViewName() {
    return screenViewName;
  }

  /**
   * Returns the value just stored.
   */
  public String setScreenViewName(String screenViewName) {
    this.screenViewName = screenViewName;
    return screenViewName;
  }

}
