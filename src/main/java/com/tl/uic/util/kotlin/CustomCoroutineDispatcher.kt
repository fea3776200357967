/*
 * Declares an empty class with no members, parameters or supertype.
 */
package com.tl.uic.util.kotlin

class CustomCoroutineDispatcher
