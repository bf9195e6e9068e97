/*
 * Broadcast receiver whose onReceive ignores every intent, so each broadcast delivered to it is
 * dropped.
 */
package com.belrevo.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that does nothing.
 */
public class NoOpReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
