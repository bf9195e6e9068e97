/*
 * Callbacks reporting that a list load came back empty, succeeded or failed.
 */
package com.alvirel.score;

public interface ScrollViewListener {
	public void OnEmpty();
	public void OnSuccess();
	public void OnError();
}
