/*
 * Wraps a message that arrives over a web view bridge as a raw JSON string, tags it with a web
 * view id, and marks it as coming from the web at log level 1. getJSON uses the bridge string as
 * the base object and layers the standard message header fields on top of it.
 */
package com.tl.uic.model;

import com.tl.uic.util.LogInternal;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * JSBridge data message.
 */
public class JSBridgeData extends ClientMessageHeader {

  public String bridgeMessage;
  public String webviewId;

  /**
   * Creates a new JSBridgeData object.
   */
  public JSBridgeData(String newBridgeMessage, String newWebviewId) {
    setLogLevel(1);
    setBridgeMessage(newBridgeMessage);
    setWebviewId(newWebviewId);
    setFromWeb(true);
  }

  public final String getBridgeMessage() {
    return bridgeMessage;
  }

  public final void setBridgeMessage(String bridgeMessage) {
    this.bridgeMessage = bridgeMessage;
  }

  public final String getWebviewId() {
    return webviewId;
  }

  public final void setWebviewId(String webviewId) {
    this.webviewId = webviewId;
  }

  @Override
  public final JSONObject getJSON() {
    JSONObject jsonObject = null;
    try {

      // Without a bridge message, only the header fields are produced.
      if (getBridgeMessage() == null) {
        jsonObject = super.getJSON();
      } else {
        // If the string does not parse as a JSON object, the exception is logged and getJSON
        // returns null, since jsonObject is still unset.
        jsonObject = new JSONObject(getBridgeMessage());

        JSONObject superJsonObject = super.getJSON();

        // copy elements from super object to object
        Iterator<String> keys = superJsonObject.keys();
        // Header keys are put after the bridge message is parsed, so a key present in both keeps
        // the header's value.
        while (keys.hasNext()) {
          String key = keys.next();
          jsonObject.put(key, superJsonObject.get(key));
        }
      }

      // With no web view id, the object is returned without a webviewId key.
      if (getWebviewId() == null) {
        return jsonObject;
      }

      // Add the webview id back to the json string
      jsonObject.put("webviewId", getWebviewId());

    } catch (Exception e) {
      LogInternal.logException(e, "Error creating json object for JSBridgeData.");
    }
    return jsonObject;
  }

  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + ((bridgeMessage == null) ? 0 : bridgeMessage.hashCode());
    result = prime * result + ((webviewId == null) ? 0 : webviewId.hashCode());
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
    if (!(obj instanceof JSBridgeData)) {
      return false;
    }
    JSBridgeData other = (JSBridgeData) obj;
    if (bridgeMessage == null) {
      if (other.bridgeMessage != null) {
        return false;
      }
    } else if (!bridgeMessage.equals(other.bridgeMessage)) {
      return false;
    }
    if (webviewId == null) {
      if (other.webviewId != null) {
        return false;
      }
    } else if (!webviewId.equals(other.webviewId)) {
      return false;
    }
    return true;
  }

}
