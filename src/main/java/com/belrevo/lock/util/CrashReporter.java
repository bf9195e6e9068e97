package com.belrevo.lock.util;

import android.os.Looper;
import android.widget.Toast;

/**
 * Tells the user, from a thread of its own, that the app failed and will close.
 */
public class CrashReporter extends Thread {
	private final CrashHandler handler;

	public CrashReporter(CrashHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		Toast.makeText(handler.context, "很抱歉，程序出现异常，即将退出。", Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
