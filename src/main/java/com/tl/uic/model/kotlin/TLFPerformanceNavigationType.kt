package com.tl.uic.model.kotlin

/**
 * How the page was reached, as in the W3C Navigation Timing types; `type` is the number written.
 */
enum class TLFPerformanceNavigationType(val type: Int) {
    TYPE_NAVIGATE(0),
    TYPE_RELOAD(1),
    TYPE_BACK_FORWARD(2),
    /**
     * `type` is written, not the ordinal: TYPE_RESERVED is 255, but its ordinal is 3.
     */
    TYPE_RESERVED(255)
}
