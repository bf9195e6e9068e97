/*
 * Declares a single callback, FinalsExit, taking and returning nothing.
 */
package com.alvirel.plugin;

public interface ExitApplication {
	public void FinalsExit();
}
