/*
 * Turns proximity-sensor readings into screen lock and wake actions, using device admin to lock
 * and a timed wake lock to wake. It calibrates itself by storing the smallest and largest readings
 * as the application's min and max bounds, with min meaning near and max meaning far. Each reading
 * must pass several gates (first event, light option, startup delay, calibration, show-lock and
 * time range, call pause, lock-time window) before the selected model decides whether to toggle. A
 * call-state listener and a handler for delayed locks are set up with the sensor and removed
 * together in unregister.
 */
package com.belrevo.lock.locker;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.server.MainServer;
import com.belrevo.lock.util.AppUtils;
import com.belrevo.lock.util.LockUtils;
import com.belrevo.lock.util.LogUtils;

public class ProximityListener implements SensorEventListener {
	private static final String TAG = "ProximitySensorEventListener";

	private Context context;
	private Sensor proximitySensor;
	private SensorManager sensorManager;
	private LTApplication app;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Static and shared by all instances; paused is written by CallStateListener.
	 */
	public static long lastUnlockTime;
	public static long lastLockTime;

	private long startTime;

	private int minValue, maxValue;

	/**
	 * True when the screen is off; refreshed for each reading that passes the gates, and set by
	 * lockScreen and unlockScreen.
	 */
	private boolean lockPending;

	private DevicePolicyManager policyManager;
	PowerManager powerManager;
	KeyguardManager.KeyguardLock keyguardLock;
	private boolean initialized = false;
	public static boolean paused = false;
	public static boolean lockedState = false;

	final static int MSG_LOCK = 461177780;

	@SuppressLint("HandlerLeak")
	private Handler handler = new ProximityHandler(this);

	/**
	 * Time of the latest near reading or lock; the lock-time window and the cover model's later
	 * delay are measured from it.
	 */
	private long lastNearTime;

	private boolean nearFlag = false;
	private long nearStartTime = 0;
	private PhoneStateListener callStateListener = new CallStateListener();

	@SuppressLint("NewApi")
	public ProximityListener(Context context) {
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		startTime = System.currentTimeMillis();

		this.context = context;
		this.app = LTApplication.getInstance();

		initialized = true;

		policyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		sensorManager.registerListener(this, proximitySensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		// 监听电话状态变化
		TelephonyManager telManager = (TelephonyManager) app
				.getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void unregister() {
		// Removing pending MSG_LOCK messages keeps a delayed lock from firing after unregistering.
		sensorManager.unregisterListener(this);
		((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		handler.removeMessages(MSG_LOCK);
		LogUtils.Log2.debug(TAG, "取消注册距离传感器  * * * " );
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int value = (int) event.values[0];
		maxValue = app.getLightMax();
		minValue = app.getLightMin();

		LogUtils.Log2.info(TAG, " $ $ $ value:" + value + "  max:" + maxValue + "  min:" + minValue );

		// Calibrates while the stored range is invalid: the first reading sets both bounds, and
		// later readings widen them. For example, readings 5 then 0 store 5/5 and then 0/5, which
		// is valid, so calibration stops.
		if (!app.isLightRangeValid()) {
			if (maxValue < 0 && minValue < 0) {
				maxValue = minValue = value;
			} else if (value > maxValue) {
				maxValue = value;
			} else if (value < minValue) {
				minValue = value;
			}

			LogUtils.Log2.verbose(TAG, " # # # value:" + value + "  max:" + maxValue + "   min:" + minValue );

			app.setLightMax(maxValue);
			app.setLightMin(minValue);
		}

		LogUtils.Log2.debug(TAG, " * * * value:" + value + "  max:" + maxValue + "   min:" + minValue );

		// Calibration has already run for this reading; these gates stop only the toggle logic.
		// The first event after init just clears initialized, and the light check also rechecks
		// admin rights.
		if (initialized || !app.isLightOn()
				|| System.currentTimeMillis() - startTime < 1000
				|| !app.isLightRangeValid()) {
			LogUtils.Log2.verbose(TAG, "-----------------" + (System.currentTimeMillis() - startTime) + "----------------" );
			initialized = false;
			return;
		}

		// Inside the time range MainServer is also stopped; a show-lock state only skips this
		// reading.
		if (LockUtils.shouldShowLock() || LockUtils.isInTimeRange()) {
			if (LockUtils.isInTimeRange()) {
				context.stopService(new Intent(context, MainServer.class));
			}

			return;
		}

		lockPending = !LockUtils.isScreenOn();

		// The near time is recorded even while paused, so a call does not lose it.
		if (value == minValue) {
			lastNearTime = System.currentTimeMillis();
		}

		if ( paused ) {
			return;
		}

		// The default lock time of 1 gives 10 000 ms. With the screen off, a reading more than
		// that after the last near is dropped and restarts the window.
		if (app.isLockTimeEnabled() && lockPending) {
			int second = app.getLockTime() * 10 * 1000;

			if (System.currentTimeMillis() - lastNearTime > second) {
				lastNearTime = System.currentTimeMillis();
				return;
			}
		}

		// Models decide by exact equality with the calibrated bounds, so a reading between min and
		// max counts as neither near nor far.
		switch (app.getModel()) {
			case AppConstants.Models.MODEL_COVER:
				// Screen off and far: wakes, but with the later option only once laterDelay ms
				// have passed since the last near reading or lock.
				if (lockPending && value == maxValue) {
					if (app.isLaterEnabled()) {
						if (System.currentTimeMillis() - lastNearTime >= app
								.getLaterDelay()) {
							toggleScreen();
						}
					} else {
						toggleScreen();
					}
				} else if (!lockPending && value == minValue) {
					if (app.isLaterEnabled()) {
						handler.sendEmptyMessageDelayed(MSG_LOCK,
								app.getLaterDelay());
					} else {
						toggleScreen();
					}
				} else {
					if (app.isLaterEnabled()
							&& handler.hasMessages(MSG_LOCK)) {
						handler.removeMessages(MSG_LOCK);
					}
				}

				break;

			case AppConstants.Models.MODEL_WAVE:
				// A near reading followed by a far one within 8 s counts as a wave, and with the
				// later option the near must last longer than laterDelay. For example, near at 0,
				// far at 300 ms and laterDelay 500 give no toggle, and the flag is cleared anyway.
				if (value == maxValue) {
					if (nearFlag) {
						nearFlag = false;
						long delta = System.currentTimeMillis() - nearStartTime;
						if (delta <= 8 * 1000) {
							if (!app.isLaterEnabled()) {
								toggleScreen();
							} else if (delta > app.getLaterDelay()) {
								toggleScreen();
							}
						}
					}
				} else if (value == minValue) {
					nearFlag = true;
					nearStartTime = System.currentTimeMillis();
				}
				break;

			case AppConstants.Models.MODEL_WAVE_LOCK:
				// Only waves seen with the screen on count here, so this model only locks, and it
				// then stops MainServer.
				if (value == maxValue && LockUtils.isScreenOn()) {
					if (nearFlag) {
						nearFlag = false;
						long delta = System.currentTimeMillis() - nearStartTime;
						if (delta <= 8 * 1000) {
							if (!app.isLaterEnabled()) {
								toggleScreen();
								context.stopService(new Intent(context,
										MainServer.class));
							} else if (delta > app.getLaterDelay()) {
								toggleScreen();
								context.stopService(new Intent(context,
										MainServer.class));
							}
						}
					}
				} else if (value == minValue) {
					nearFlag = true;
					nearStartTime = System.currentTimeMillis();
				}
				break;

			case AppConstants.Models.MODEL_WAVE_WAKE:
				if (value == maxValue && !LockUtils.isScreenOn()) {
					if (nearFlag) {
						nearFlag = false;
						long delta = System.currentTimeMillis() - nearStartTime;
						if (delta <= 8 * 1000) {
							if (!app.isLaterEnabled()) {
								toggleScreen();
							} else if (delta > app.getLaterDelay()) {
								toggleScreen();
							}
						}
					}
				} else if (value == minValue) {
					nearFlag = true;
					nearStartTime = System.currentTimeMillis();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Package-private so that ProximityHandler can call it for delayed locks. It does nothing
	 * without admin rights; otherwise it picks lock or wake from the current screen state.
	 */
	final void toggleScreen() {
		if (!LockUtils.isAdminActive(context))
			return;

		if (!LockUtils.isScreenOn()) {
			unlockScreen();
		} else {
			lockScreen();
		}
		if (app.isShockEnabled()) {
			LockUtils.vibrate(context);
		}
	}

	@SuppressLint("Wakelock")
	@SuppressWarnings("deprecation")
	private void unlockScreen() {
		// Sends the remove action to AutoLockService, only when AppUtils.isXiaomi() holds, before
		// waking.
		removeAutoLock();
		LogUtils.Log2.verbose(TAG, " unlock() - - - 点亮屏幕 " );
		// 点亮屏幕并保持 15 秒
		wakeLock = powerManager.newWakeLock(
				(PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP 
						) , "open");
		// The timed acquire releases the wake lock by itself after 15 000 ms, so no release call
		// follows.
		wakeLock.acquire(15*1000);

		lockPending = false;
		lockedState = lockPending;
		lastUnlockTime = System.currentTimeMillis();
	}

	@SuppressWarnings("deprecation")
	private void lockScreen() {

		// checkDeviceAdmin also switches the light option off when rights are gone, so a failed
		// lock stops MainServer.
		if (app.checkDeviceAdmin()) {
			LogUtils.Log2.verbose(TAG, " lock() * * * 锁屏 " );

			policyManager.lockNow();

			lockPending = true;

			// Resetting this starts the lock-time window at the moment of locking.
			lastNearTime = System.currentTimeMillis();
			lastLockTime = lastNearTime;
			lockedState = lockPending;

			// 小米机型启动 AutoLockService
			startAutoLock();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		LogUtils.Log2.debug(TAG, "注册距离传感器 accuracy:" + accuracy );
	}

	private void startAutoLock() {
		if (AppUtils.isXiaomi()) {
			Intent intent = new Intent(app, AutoLockService.class);
			intent.setAction("xiao_mi");
			app.startService(intent);
		}
	}

	private void removeAutoLock() {
		if (AppUtils.isXiaomi())
		{
			Intent intent = new Intent(app, AutoLockService.class);
			intent.setAction("xiao_mi_remove");
			app.startService(intent);
		}
	}
}
