/*
 * Foreground service that keeps a ProximityListener registered and holds a partial wake lock
 * depending on the channel mode. Each start releases the held lock when LTApplication reports
 * channel mode 0 and acquires one otherwise. A start carrying a "LOCK" extra returns after that
 * step; any other start also stops the service when the light option is off. onDestroy releases
 * the lock and unregisters the listener.
 */
package com.belrevo.lock.server;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.belrevo.lock.SettingActivity;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.locker.ProximityListener;

public class MainServer extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private LTApplication app;
	/**
	 * Null when not held; it is set back to null on release, so the next start with a nonzero mode
	 * creates and acquires a fresh lock.
	 */
	private PowerManager.WakeLock wakeLock;
	private ProximityListener worker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		app = LTApplication.getInstance();
		
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(this, "", "", PendingIntent.getActivity(this, 0, new Intent(this,
				SettingActivity.class), 0));
		startForeground(1, notification);
		
		
		worker = new ProximityListener(this);
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Only whether the "LOCK" extra is present matters; its value is not read further.
		String action = intent != null ? intent.getStringExtra("LOCK") : null;
		if(action != null){
			if (app.getChannelMode(this) == 0) {
				if (wakeLock != null) {
					try {
						wakeLock.release();
						wakeLock = null;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				if (wakeLock == null) {
					wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
							PowerManager.PARTIAL_WAKE_LOCK, "finalswake");
					try {
						wakeLock.acquire();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// "LOCK" starts skip the light check below, so they never stop the service.
			return;
		} 
		if (app.getChannelMode(this) == 0) {
			if (wakeLock != null) {
				try {
					wakeLock.release();
					wakeLock = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			 if (wakeLock == null) {
				wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "finalswake");
				try {
					wakeLock.acquire();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		if(!app.isLightOn()){
			stopSelf();
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(wakeLock != null){
			wakeLock.release();
		}    
		worker.unregister();			
	}
	
}
