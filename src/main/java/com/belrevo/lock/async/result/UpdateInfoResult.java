/*
 * Holds a parsed update answer; only data can be read from outside, while status and message
 * appear only in toString.
 */
package com.belrevo.lock.async.result;

import com.belrevo.lock.bean.UpdateInfo;

/**
 * The update server's answer: {"status","message","data"}.
 */
public class UpdateInfoResult {
	private String status;
	private String message;
	private UpdateInfo data;

	public UpdateInfo getData() {
		return data;
	}

	@Override
	public String toString() {
		return "UpdateInfoResult [status=" + status + ", message=" + message + ", data=" + data + "]";
	}
}
