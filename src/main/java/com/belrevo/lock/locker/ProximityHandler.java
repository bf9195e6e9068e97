/*
 * Runs ProximityListener.toggleScreen when a delayed MSG_LOCK arrives, on the looper of the thread
 * that created the handler.
 */
package com.belrevo.lock.locker;

import android.os.Handler;
import android.os.Message;

class ProximityHandler extends Handler {

	final ProximityListener proximityListener;

	ProximityHandler(ProximityListener listener) {
		proximityListener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// 延迟锁屏消息
			case ProximityListener.MSG_LOCK :
				proximityListener.toggleScreen();
				break;
		}
	}
}
