package com.belrevo.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrevo.lock.server.AutoLockService;

/**
 * Hands each screen on/off broadcast to AutoLockService under the broadcast's action.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, AutoLockService.class);
		serviceIntent.setAction(intent.getAction());
		context.startService(serviceIntent);
	}
}
