/*
 * Declares an empty public class with no fields or methods.
 */
package com.norlavik.behiv;

public class Utilities {
}
