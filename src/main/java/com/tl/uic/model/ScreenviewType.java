package com.tl.uic.model;

import java.io.Serializable;

/**
 * Three screenview kinds, each with a fixed int code from 0 to 2 returned by getValue.
 */
public enum ScreenviewType implements Serializable {
    LOAD(0),
    UNLOAD(1),
    VISIT(2);

    public final int value;

    ScreenviewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
