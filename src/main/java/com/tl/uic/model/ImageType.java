package com.tl.uic.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Image type can be URL, ID, SHA256 checksum or SHA512 checksum.
 */
public enum ImageType implements Serializable {
  /**
   * URL type.
   */
  URL(0),
  /**
   * ID type.
   */
  ID(1),
  /**
   * SHA256 checksum type.
   */
  SHA256_CHECKSUM(3),
  /**
   * SHA512 checksum type.
   */
  SHA512_CHECKSUM(4);


  /**
   * The codes skip 2, so ordinal() does not match value.
   */
  public final int value;

  /**
   * ImageType constructor.
   *
   * @param value value
   */
  ImageType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Lowercase names are stored in Image.type by the Image(String, ImageType, String) constructor.
   */
  @NonNull
  @Override
  public String toString() {
    switch (this) {
      case ID:
        return "id";
      case SHA256_CHECKSUM:
        return "sha256_checksum";
      case SHA512_CHECKSUM:
        return "sha512_checksum";
      case URL:
        return "url";
      default:
        return super.toString();
    }
  }
}
