/*
 * Holds a parsed channel answer; only data can be read from outside, while status and message
 * appear only in toString, for logging.
 */
package com.belrevo.lock.async.result;

import com.belrevo.lock.bean.ChannelInfo;

/**
 * The channel server's answer: {"status","message","data"}.
 */
public class ChannelInfoResult {
	private String status;
	private String message;
	private ChannelInfo data;

	public ChannelInfo getData() {
		return data;
	}

	@Override
	public String toString() {
		return "ChannelInfoResult [status=" + status + ", message=" + message + ", data=" + data + "]";
	}
}
