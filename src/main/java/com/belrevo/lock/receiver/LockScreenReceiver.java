package com.belrevo.lock.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.server.MainServer;
import com.belrevo.lock.util.LogUtils;

public class LockScreenReceiver extends DeviceAdminReceiver {

	private static final String TAG = "LockScreenReceiver";

	private LTApplication app;

	/**
	 * Called when this application is no longer a device administrator.
	 */
	@Override
	public void onDisabled(Context context, Intent intent) {
		// Locking needs admin rights, so the proximity service and shake are switched off once
		// they are revoked.
		LogUtils.Log2.verbose(TAG, "调用了onDisabled()方法**********");
		Intent serverIntent = new Intent(context, MainServer.class);
		context.stopService(serverIntent);
		app = LTApplication.getInstance();
		app.setShakeEnabled(false);

		super.onDisabled(context, intent);
	}

	/**
	 * Called when this application is approved to be a device administrator.
	 */
	@Override
	public void onEnabled(Context context, Intent intent) {
		LogUtils.Log2.verbose(TAG, "调用了onEnabled()方法&&&&&&&&&&&&");
		app = LTApplication.getInstance();
		Intent serverIntent = new Intent(context, MainServer.class);
		context.startService(serverIntent);
		// Shake is re-enabled only when it was on; light locking is always turned on.
		if (app.isShakeEnabled()) {
			app.setShakeEnabled(true);
		}
		app.setLightEnabled(true);
		super.onEnabled(context, intent);
	}

	/**
	 * @see android.app.admin.DeviceAdminReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);
	}

}
