/*
 * Foreground service that keeps an AccelerometerListener alive while shake locking is on. onCreate
 * posts an ongoing, uncleared notification with id 1 that opens SettingActivity, then builds the
 * listener. Each start checks the shake flag on LTApplication and stops the service when it is
 * off. onDestroy unregisters the listener.
 */
package com.belrevo.lock.server;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belrevo.lock.SettingActivity;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.locker.AccelerometerListener;

public class AccServer extends Service {

	private LTApplication app;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private AccelerometerListener locker;

	@Override
	public void onCreate() {
		super.onCreate();

		app = LTApplication.getInstance();

		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(this, "", "", PendingIntent.getActivity(this, 0, new Intent(this,
				SettingActivity.class), 0));
		// Running in the foreground makes the system far less likely to kill the service while the
		// listener is registered.
		startForeground(1, notification);

		// Built after startForeground in onCreate, so the listener exists for the service's whole
		// life and onDestroy always has one to unregister.
		locker = new AccelerometerListener(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Stops at once when shake is off; the listener made in onCreate is released in onDestroy.
		if (!app.isShakeEnabled()) {
			stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart, where the shake check runs.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		locker.unregister();// 解除监听

	}

}
