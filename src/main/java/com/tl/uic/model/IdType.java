package com.tl.uic.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Identifier type.
 */
public enum IdType implements Serializable {
  /**
   * ID type of a control.
   */
  ID(-1),

  /**
   * xPath type of a control.
   */
  XPATH(-4),

  /**
   * DynamicID type of a control.
   */
  DYNAMICID(-3);


  /**
   * Numeric code written to JSON, as GestureControl does with idType; the values are negative and
   * not in declaration order.
   */
  public final int value;

  /**
   * IDType constructor.
   *
   * @param value value
   */
  IdType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Gives the lowercase wire names instead of the constant names.
   */
  @NonNull
  @Override
  public String toString() {
    switch (this) {
      case DYNAMICID:
        return "dynamicId";
      case ID:
        return "id";
      case XPATH:
        return "xPath";
      default:
        return super.toString();
    }
  }
}
