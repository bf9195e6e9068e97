/*
 * Declares an empty class with no fields or methods.
 */
package com.belrevo.lock.app;

public class AppMarker {
}
