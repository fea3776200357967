/*
 * Stand-in for the absent com.ibm.eo core library (see README): written only from what the
 * com.tl.uic library calls.
 */
package com.ibm.eo.model;

/**
 * Which storage figure to read.
 */
public enum StorageType {
    PHONE_FREE
}
