/*
 * Forwards broadcasts to AutoLockService. A boot broadcast becomes the "start_server" action,
 * unless the "start" preference in the "lock" preferences is false; in that case the process is
 * killed and nothing starts. Any other action is passed through unchanged, and the base ADreceiver
 * sees the intent before the service is started.
 */
package com.belrevo.lock.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alvirel.plugin.ADreceiver;
import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.util.LogUtils;

/**
 * 
 * 描述： 开机自动启动
 */
public class BootCompletedReceiver extends ADreceiver {

	private SharedPreferences prefs;// for save data locally

	/**
	 * @see com.alvirel.plugin.ADreceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		prefs = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
		// Defaults to true, so a device that never saved the setting starts the service on boot.
		boolean startOnBoot = prefs.getBoolean("start", true);

		if (intent != null) {
			String action = intent.getAction();
			LogUtils.Log2.debug("BootCompletedReceiver", action);
			Intent intentServer = new Intent(context, AutoLockService.class);
			if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				if (!startOnBoot) {
					android.os.Process.killProcess(android.os.Process.myPid());
					return;
				} else {
					intentServer.setAction("start_server");
				}
			} else {
				intentServer.setAction(action);
			}

			super.onReceive(context, intent);
			context.startService(intentServer);
		}
	}

}
