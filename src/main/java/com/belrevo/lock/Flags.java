/*
 * Holds one compile-time boolean constant, enabled, fixed at true.
 */
package com.belrevo.lock;

public final class Flags {

	public static final boolean enabled = true;

}
