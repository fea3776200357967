package com.tl.uic.model;

/**
 * The target of a Control: the view the user acted on.
 */
public class Target extends BaseTarget {
}
