/*
 * Mutable record of one download, holding its source path, title, file name, ad id, progress
 * percent and one of five state codes, starting at INIT.
 */
package com.alvirel.score;

public class DownloadObject {
	/**
	 * State codes shared with the views' button state field.
	 */
	public static final int INIT = 0, STARTED = 1, PAUSE = 2, FINISH = 3,ERROR=4;
	public int percent = 0;
	public int state;
	public String name;
	String path;
	int type;
	String filename;
	String adid;
	/**
	 * type defaults to 0; the second constructor sets it explicitly.
	 */
	public DownloadObject(String path, String name, String file_name,String adid) {
		this.path = path;
		this.name = name;
		this.filename = file_name;
		this.adid=adid;
		state = INIT;
		type = 0;
	}

	public DownloadObject(String path, String name, String file_name,String adid, int type) {
		this.path = path;
		this.name = name;
		this.filename = file_name;
		this.adid=adid;
		state = INIT;
		this.type = type;
	}
}
