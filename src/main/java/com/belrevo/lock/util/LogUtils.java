/*
 * Log wrappers that check Flags.enabled on every call, so changing the flag at run time takes
 * effect at once. d and i forward to Log2, whose methods turn any message, null included, into
 * text with String.valueOf.
 */
package com.belrevo.lock.util;

import android.util.Log;

import com.belrevo.lock.Flags;

/**
 * Logging that reaches android.util.Log only while Flags.enabled.
 */
public class LogUtils {

	public static void d(String tag, Object msg) {
		Log2.debug(tag, msg);
	}

	public static void i(String tag, Object msg) {
		Log2.info(tag, msg);
	}

	public static class Log2 {

		public static void verbose(String tag, Object msg) {
			if (Flags.enabled)
				Log.v(tag, String.valueOf(msg));
		}

		public static void debug(String tag, Object msg) {
			if (Flags.enabled)
				Log.d(tag, String.valueOf(msg));
		}

		public static void info(String tag, Object msg) {
			if (Flags.enabled)
				Log.i(tag, String.valueOf(msg));
		}

		public static void error(String tag, Object msg) {
			if (Flags.enabled)
				Log.e(tag, String.valueOf(msg));
		}
	}
}
