/*
 * Callback taking CheckUpdate's result map and a tag naming the check's source.
 */
package com.alvirel.update;

import java.util.Map;

public interface OnConnectionOver {
	void ConnectionOver(Map<String,String> map, String type);
}
