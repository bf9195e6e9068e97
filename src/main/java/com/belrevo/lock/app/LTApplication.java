/*
 * Holds the app's lock settings, loading them from the private preferences file "lock" in onCreate
 * and writing each change back with a synchronous commit before the field is updated. Other
 * classes reach the single instance through the static getInstance, which stays null until
 * onCreate runs. Switching the light option on or off starts or stops MainServer. The shake option
 * owns an accelerometer listener that flips the light option on a hard enough shake. Admin status
 * is checked on demand, and losing it forces the light option off.
 */
package com.belrevo.lock.app;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;

import com.belrevo.lock.server.MainServer;
import com.belrevo.lock.util.AppUtils;
import com.belrevo.lock.util.CrashHandler;
import com.belrevo.lock.util.LockUtils;
import com.belrevo.lock.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class LTApplication extends Application {
	/** Instance of Application class **/
	private static LTApplication instance = null;
	/**
	 * Set from outside; after each shake toggle the inner shake listener posts MSG_LIGHT_CHANGED
	 * here, and it skips the post when this is null.
	 */
	private Handler handler;

	/**
	 * Non-null only while shaking is enabled with admin rights; setShakeEnabled creates and clears
	 * it.
	 */
	private ShakeListener shakeListener;
	private SharedPreferences prefs;
	/**
	 * updateTime is persisted under "update"; lastCheckTime is kept only in memory and starts at 0
	 * in each process.
	 */
	private long updateTime, lastCheckTime;

	/** True if the device has admin rights using Admin Receiver **/
	private boolean isAdminActive = false, shakeEnabled = false,
			lightEnabled = false, shockEnabled = false, startEnabled = true,
			laterEnabled = false,
	horizontal = false, appIgnore = false, sleepEnabled = false,
			stopEnabled = false;
	/**
	 * The light bounds start negative, so isLightRangeValid fails until ProximityListener stores
	 * real readings.
	 */
	private int shakeAdjust = 0, laterDelay = 10, model, lightMax = -10,
			lightMin = -20, sleepStart = 1440 / 2, sleepFinish = 1440 / 2,
			stopTime = 5;
	/**
	 * Persisted under "apps_igore" and loaded with a default of "*"; it is not the list that
	 * containsIgnoredApp searches.
	 */
	private String ignoredApps = "";

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onCreate() {
		// Assigned first so that getInstance and the static helpers work for everything created
		// after this point.
		instance = this;
		prefs = instance.getSharedPreferences("lock", Context.MODE_PRIVATE);

		/** 开启友盟统计调试模式 **/
		MobclickAgent.setDebugMode(true);

		/** Enable Crash Tracking Tool**/
		CrashHandler.getInstance().init(
				getApplicationContext());

		// Runs after prefs is set and overrides the field initializers. With nothing stored,
		// laterDelay 10 becomes 0 and sleepStart 720 becomes 0.
		loadSettings();
	}

	/**
	 * Returns null before onCreate has run.
	 */
	public static LTApplication getInstance() {
		return instance;
	}

	/**
	 * Uses the instance context, so it needs onCreate to have run; returns true while the keyguard
	 * restricts input.
	 */
	public static boolean isKeyguardLocked() {
		KeyguardManager myKM = (KeyguardManager) instance
				.getSystemService(KEYGUARD_SERVICE);

		return myKM.inKeyguardRestrictedInputMode();
	}

	public static boolean isScreenOn() {
		PowerManager pm = (PowerManager) instance
				.getSystemService(POWER_SERVICE);
		return pm.isScreenOn();
	}

	/**
	 * Refreshes the cached admin flag from LockUtils on every call. When rights are gone it also
	 * turns the light option off, which commits the pref and stops MainServer.
	 */
	public boolean checkDeviceAdmin() {
		isAdminActive = LockUtils.isAdminActive(instance);

		if (!isAdminActive) {
			setLightEnabled(false);
		}

		return isAdminActive;
	}

	public boolean isShakeEnabled() {
		return shakeEnabled;
	}

	/**
	 * Saves the flag first. It creates a listener only when none exists and admin rights are
	 * active, so enabling without admin stores true but registers nothing. Disabling unregisters
	 * and drops any listener.
	 */
	public void setShakeEnabled(boolean enabled) {
		prefs.edit().putBoolean("Shake", enabled).commit();
		shakeEnabled = enabled;

		if (enabled) {
			if (shakeListener == null && checkDeviceAdmin()) {
				shakeListener = new ShakeListener(this);
			}
		} else {
			if (shakeListener != null) {
				shakeListener.unregister();
				shakeListener = null;
			}
		}
	}

	/**
	 * Not a plain getter: the admin check runs first and can switch the option off, so this
	 * returns false whenever admin rights are missing.
	 */
	public boolean isLightOn() {
		checkDeviceAdmin();

		return lightEnabled;
	}

	/**
	 * Falls back to 1 only when "ChannelMode1" has never been stored and AppUtils.isSpecialCpu()
	 * holds; otherwise the default is 0, and a stored value always wins.
	 */
	public int getChannelMode(Context context) {

		int def = 0;

		if (!prefs.contains("ChannelMode1") && AppUtils.isSpecialCpu()) {

			def = 1;
		}

		return prefs.getInt("ChannelMode1", def);
	}

	public void setChannelMode(int mode) {
		prefs.edit().putInt("ChannelMode1", mode).commit();
	}

	/**
	 * MainServer is started or stopped on every call, even when the value has not changed.
	 */
	public void setLightEnabled(boolean enabled) {
		prefs.edit().putBoolean("light", enabled).commit();
		lightEnabled = enabled;

		if (enabled) {
			startService(new Intent(instance, MainServer.class));
		} else {
			stopService(new Intent(instance, MainServer.class));
		}
	}

	public boolean isShockEnabled() {
		return shockEnabled;
	}

	public boolean isLockTimeEnabled() {
		return prefs.getBoolean("pazkage", false);
	}

	public void setLockTimeEnabled(boolean enabled) {
		prefs.edit().putBoolean("pazkage", enabled).commit();
	}

	/**
	 * Defaults to 1; ProximityListener multiplies this by 10 000 to get milliseconds.
	 */
	public int getLockTime() {
		return prefs.getInt("pazkagetime", 1);
	}

	public void setLockTime(int time) {
		prefs.edit().putInt("pazkagetime", time).commit();
	}

	public void setShock(boolean enabled) {
		prefs.edit().putBoolean("shock", enabled).commit();
		shockEnabled = enabled;
	}

	public int getShakeAdjust() {
		return shakeAdjust;
	}

	public void setShakeAdjust(int adjust) {
		prefs.edit().putInt("adjust_shake", adjust).commit();
		shakeAdjust = adjust;
	}

	public int getLaterDelay() {
		return laterDelay;
	}

	public void setLaterDelay(int delay) {
		prefs.edit().putInt("adjust_later", delay).commit();
		laterDelay = delay;
	}

	public int getLightMax() {
		return lightMax;
	}

	public void setLightMax(int max) {
		prefs.edit().putInt("lightMax", max).commit();
		lightMax = max;
	}

	public int getLightMin() {
		return lightMin;
	}

	public void setLightMin(int min) {
		prefs.edit().putInt("lightMin", min).commit();
		lightMin = min;
	}

	/**
	 * Both bounds must be non-negative and max strictly greater, so the initial -10/-20 pair and
	 * equal bounds such as 5/5 both fail.
	 */
	public boolean isLightRangeValid() {
		return lightMax > 0 && lightMin >= 0 && lightMax > lightMin;
	}

	public boolean isStartEnabled() {
		return startEnabled;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		prefs.edit().putInt("model", model).commit();
		this.model = model;
	}

	public void setStart(boolean enabled) {
		prefs.edit().putBoolean("start", enabled).commit();
		startEnabled = enabled;
	}

	public boolean isLaterEnabled() {
		return laterEnabled;
	}

	public void setLaterEnabled(boolean enabled) {
		prefs.edit().putBoolean("finals_later", enabled).commit();
		laterEnabled = enabled;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public void setHorizontal(boolean enabled) {
		prefs.edit().putBoolean("horizontal", enabled).commit();
		horizontal = enabled;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long time) {
		prefs.edit().putLong("update", time).commit();
		updateTime = time;
	}

	public long getLastCheckTime() {
		return lastCheckTime;
	}

	/**
	 * Memory only; unlike the other setters, nothing is committed.
	 */
	public void setLastCheckTime(long time) {
		lastCheckTime = time;
	}

	public boolean isSleepEnabled() {
		return sleepEnabled;
	}

	public int getSleepStart() {
		return sleepStart;
	}

	public void setSleepStart(int start) {
		prefs.edit().putInt("seelp_start", start).commit();
		sleepStart = start;
	}

	public int getSleepFinish() {
		return sleepFinish;
	}

	public void setSleepFinish(int finish) {
		prefs.edit().putInt("seelp_finish", finish).commit();
		sleepFinish = finish;
	}

	boolean hengPing;

	public boolean isHengPing() {
		return hengPing;
	}

	public void setHengPing(boolean hengping) {
		prefs.edit().putBoolean("finals__hengping", hengping).commit();
		hengPing = hengping;
	}

	public void setSleepEnabled(boolean enabled) {
		prefs.edit().putBoolean("finals_seelp", enabled).commit();
		sleepEnabled = enabled;
	}

	public boolean isStopEnabled() {
		return stopEnabled;
	}

	public void setStopEnabled(boolean enabled) {
		prefs.edit().putBoolean("stop", enabled).commit();
		stopEnabled = enabled;
	}

	public int getStopTime() {
		return stopTime;
	}

	public void setStopTime(int time) {
		prefs.edit().putInt("stop_time", time).commit();
		stopTime = time;
	}

	public boolean isAppIgnored() {
		return appIgnore;
	}

	public void setAppIgnored(boolean ignore) {
		prefs.edit().putBoolean("app_igore", ignore).commit();
		appIgnore = ignore;
	}

	public String getIgnoredApps() {
		return ignoredApps;
	}

	public void setIgnoredApps(String ignored) {
		prefs.edit().putString("apps_igore", ignored).commit();
		ignoredApps = ignored;
	}

	public void setMIUI(boolean upgrade) {
		prefs.edit().putBoolean("MIUI", upgrade).commit();
	}

	/**
	 * Both this flag and FirstTip read true until their setters write a value.
	 */
	public boolean isMIUI() {
		return prefs.getBoolean("MIUI", true);
	}

	public void setFirstTip(boolean miui) {
		prefs.edit().putBoolean("FirstTip", miui).commit();
	}

	public boolean isFirstTip() {
		return prefs.getBoolean("FirstTip", true);
	}

	public String getFilesDirPath() {

		return instance.getFilesDir().toString();
	}

	/**
	 * In-memory comma-separated package list, set only through setIgnoredList and empty after each
	 * process start.
	 */
	private String ignoredList = "";

	public String getIgnoredList() {
		return ignoredList;
	}

	public void setIgnoredList(String value) {
		ignoredList = value;
	}

	/**
	 * Splits on commas, skips empty entries and compares each trimmed entry case-insensitively, so
	 * "com.a, com.b" matches "COM.B" because " com.b" trims to "com.b". A null or empty list gives
	 * false, and so does a null package name.
	 */
	public boolean containsIgnoredApp(String packageName) {
		boolean isContains = false;

		if (ignoredList == null || "".equals(ignoredList))
			return isContains;

		String[] apps = ignoredList.split(",");

		if (apps == null || apps.length == 0)
			return isContains;

		for (String app : apps) {
			if (app == null || app.equals(""))
				continue;

			if (app.trim().equalsIgnoreCase(packageName)) {
				isContains = true;
				break;
			}

		}

		return isContains;

	}

	/**
	 * Several defaults here differ from the field initializers: laterEnabled and sleepEnabled load
	 * as true, and ignoredApps loads as "*".
	 */
	private void loadSettings() {
		hengPing = prefs.getBoolean("finals__hengping", false);
		shakeEnabled = prefs.getBoolean("Shake", false);
		lightEnabled = prefs.getBoolean("light", false);
		shockEnabled = prefs.getBoolean("shock", false);
		shakeAdjust = prefs.getInt("adjust_shake", 50);
		laterDelay = prefs.getInt("adjust_later", 0);
		lightMax = prefs.getInt("lightMax", -10);
		lightMin = prefs.getInt("lightMin", -20);
		startEnabled = prefs.getBoolean("start", true);

		// getInt throws ClassCastException when "model" was stored with another type, so that case
		// falls back to 0.
		try {
			model = prefs.getInt("model", 0);
		} catch (Exception e) {
			model = 0;
		}

		laterEnabled = prefs.getBoolean("finals_later", true);
		horizontal = prefs.getBoolean("horizontal", false);
		sleepEnabled = prefs.getBoolean("finals_seelp", true);
		updateTime = prefs.getLong("update", 0);
		sleepStart = prefs.getInt("seelp_start", 0);
		sleepFinish = prefs.getInt("seelp_finish", 0);
		stopEnabled = prefs.getBoolean("stop", false);
		stopTime = prefs.getInt("stop_time", 5);
		ignoredApps = prefs.getString("apps_igore", "*");
		appIgnore = prefs.getBoolean("app_igore", false);
	}

	/**
	 * Accelerometer listener that registers itself in its constructor and toggles the light option
	 * on a shake while the screen is on.
	 */
	class ShakeListener implements SensorEventListener {

		private static final String TAG = "AccListener";

		/**
		 * A shake within 500 ms of the last one that passed the threshold is ignored, even if
		 * shaking was disabled at that time.
		 */
		private static final int COOLDOWN_MS = 500;

		private Context context;
		private Sensor sensor;
		private SensorManager sensorManager;
		private LTApplication app;

		/**
		 * Samples less than 70 ms after the last accepted one are dropped, which also keeps delta
		 * at 70 or more in the rate below.
		 */
		private final long SAMPLE_INTERVAL_MS = 70;
		private float lastX, lastY, lastZ;
		private long lastSampleTime;
		private long lastShakeTime;
		private long lastTriggerTime;

		public ShakeListener(Context context) {
			init(context);
		}

		private void init(Context context) {
			this.context = context;
			this.app = LTApplication.getInstance();
			sensorManager = (SensorManager) context.getSystemService(
					Context.SENSOR_SERVICE );
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		public void unregister() {
			sensorManager.unregisterListener(this);

			LogUtils.Log2.debug(TAG, " - - 取消注册加速传感器 accuracy: - - - " );
		}

		private final int BASE_THRESHOLD = 800;

		@Override
		public void onSensorChanged(SensorEvent event) {
			long now = System.currentTimeMillis();

			if (now - lastShakeTime > 3000) {
				lastShakeTime = now;
			}

			// 频率控制
			long delta = now - this.lastSampleTime;
			if (delta < this.SAMPLE_INTERVAL_MS)
				return; // 丢弃过快的样本
			this.lastSampleTime = now;

			// 读取三轴加速度
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// The first sample is compared with zeros and with a lastSampleTime of 0, so its delta
			// is the whole epoch time and its rate is near zero.
			float dx = x - this.lastX;
			float dy = y - this.lastY;
			float dz = z - this.lastZ;
			this.lastX = x;
			this.lastY = y;
			this.lastZ = z;

			// 获取调节参数
			int level = LTApplication.getInstance().getShakeAdjust();
			// The default adjustment of 50 gives a threshold of 850.
			int limit = level + BASE_THRESHOLD;

			// This is the change per millisecond scaled by 10 000. A change of 9 on one axis over
			// 100 ms gives 9 / 100 * 10000 = 900, which passes the default 850.
			double accel = Math.sqrt(dx * dx + dy * dy + dz * dz) / delta
					* 10000;

			LogUtils.Log2.error(TAG, level + "    ===log===   " + limit + "  ====  " + accel);

			if (LockUtils.isScreenOn() && accel >= limit) {
				long nowDetect = System.currentTimeMillis();
				if (nowDetect - lastTriggerTime < COOLDOWN_MS) {
					LogUtils.Log2.debug(TAG, "防止误操作");
					return;
				} else {
					lastTriggerTime = nowDetect;

					// Reads the light option and stores its inverse, which starts or stops
					// MainServer.
					if (app.isShakeEnabled() && LockUtils.isScreenOn()) {
						app.setLightEnabled(!app.isLightOn());
						if (app.isShockEnabled()) {
							LockUtils.vibrate(context);
						}

						if (handler != null) {
							handler.sendEmptyMessage(AppConstants.MSG_LIGHT_CHANGED);
						}
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			LogUtils.Log2.debug(TAG, "注册加速传感器 accuracy:" + accuracy );
		}

	}

}
