/*
 * Callback for download, install and run events, each tagged with its file name.
 */
package com.alvirel.score;

public interface AppListener {
	public static final int DOWNLOAD=0,INSTALL=1,RUN=2;
	public void onAppEvent(int type,String file_name);
}
