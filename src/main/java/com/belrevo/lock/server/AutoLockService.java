/*
 * Long-running foreground service that drives the app's scheduling through one Handler,
 * MessageHandler. Start actions choose the work: screen-on rechecks whether MainServer should run,
 * screen-off refreshes the sleep schedule, "start_server" and "time_sleep" reschedule sleep,
 * "xiao_mi" queues a burst of screen locks, and "net_chanage" runs the update check. Delayed
 * handler messages carry the recurring jobs: a daily update check, sleep start and stop at set
 * minutes of the day, a 500 ms polling loop, and an hourly keep-awake pass. onDestroy removes
 * every scheduled message and restarts the service while device admin is active.
 */
package com.belrevo.lock.server;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.belrevo.lock.R;
import com.belrevo.lock.SettingActivity;
import com.belrevo.lock.UpdateActivity;
import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.async.BackgroundUpdateCheckTask;
import com.belrevo.lock.bean.UpdateInfo;
import com.belrevo.lock.receiver.PowerConnectionReceiver;
import com.belrevo.lock.util.AppUtils;
import com.belrevo.lock.util.LockUtils;
import com.belrevo.lock.util.LogUtils;
import com.belrevo.lock.util.SerialUtils;
import com.umeng.fb.FeedbackAgent;

public class AutoLockService extends Service {

	/**
	 * Id used to cancel and repost the update notice; it differs from id 1, which the foreground
	 * notification uses.
	 */
	public static final int NOTIFICATION_ID = 49116;// 通知栏消息
	public static final int MSG_INIT = 461177780;
	private static final String TAG = "AutoLockService";

	/**
	 * Every what value must stay distinct, including AppConstants.MSG_UPDATE_SUCCESS, which MessageHandler handles too.
	 */
	private static final int MSG_NEXT = 461177779;
	private static final int MSG_EXTRA = 461177781;
	private static final int MSG_SLEEP_START = 461177782;
	private static final int MSG_SLEEP_STOP = 461177783;
	private static final int MSG_SLEEP_WAKE = 461177784;
	private static final int MSG_APP_STOP = 461177785;
	private static final int MSG_XIAO_MI = 461177786;

	private Handler handler; // 负责处理后台发送的消息
	private PowerConnectionReceiver powerReceiver; // 接收屏幕开关广播
	private NotificationManager notificationManager; // 通知栏管理
	private Notification notification; // 通知栏Notification
	/**
	 * Set to the service itself in onCreate; the Toasts in MessageHandler use it.
	 */
	private Context context;
	private Intent mainServerIntent;
	private Intent serviceIntent;
	private LTApplication app;
	private DevicePolicyManager policyManager;
	/**
	 * Minutes from now until sleep starts, set by computeSleepTimes; for minute-of-day inputs it
	 * lands in 1..1440.
	 */
	private long sleepStartDelay;
	private long sleepEndDelay;
	private PendingIntent updatePendingIntent; // 通知栏点击事件

	/**
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		if (app == null) {
			app = LTApplication.getInstance();
		}

		context = this;

		new FeedbackAgent(context).sync();

		// Built once; serviceIntent being non-null marks that all three values are already set.
		if (serviceIntent == null) {
			serviceIntent = new Intent(context, AutoLockService.class);
			mainServerIntent = new Intent(context, MainServer.class);
			policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		}

		// This local notification is the ongoing foreground notice; the field of the same name is
		// kept for update notices.
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(this, "", "", PendingIntent.getActivity(this, 0, new Intent(this,
				SettingActivity.class), 0));
		startForeground(1, notification);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		this.notification = new Notification();
		// Auto-cancel removes the update notice once it is tapped.
		this.notification.flags |= Notification.FLAG_AUTO_CANCEL;

		this.notification.icon = R.drawable.ic_launcher2;

		// The handler binds to the looper of the thread that runs onCreate, the main thread, so
		// every message below is handled there.
		handler = new MessageHandler();
		powerReceiver = new PowerConnectionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Screen on and off broadcasts reach only receivers registered in code, so this receiver
		// lives as long as the service and is unregistered in onDestroy.
		registerReceiver(powerReceiver, filter);

		// Runs the first update check and starts the daily MSG_NEXT cycle.
		checkForUpdates();
	}

	/**
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		// On a sticky restart onStartCommand passes a null intent through, and nothing is
		// dispatched.
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		LogUtils.Log2.debug(TAG, "onStart:  " + action);

		// Screen on rechecks MainServer at once, which may restart the 500 ms polling loop in
		// refreshServiceState.
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			refreshServiceState();
			afterScreenOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			// Screen off lets keepAwake reschedule the sleep messages when sleep is enabled.
			keepAwake();
			afterScreenOff();
		} else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
		} else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
		} else if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) { // 短信广播
			LogUtils.Log2.debug(TAG, "onStart:  收到新的短信！");
		}
	}

	/**
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base implementation calls onStart with the same intent, so the screen actions are
		// dispatched there after the named actions below.
		if (intent == null) {
			return super.onStartCommand(intent, START_STICKY, startId);
		} else {
			String action = intent.getAction();
			LogUtils.Log2.verbose(TAG, "onStartCommand:  " + action);

			if ("start_server".equals(action)) {
				// MainServer runs only with device admin active and the light option on.
				if (app.checkDeviceAdmin() && app.isLightOn()) {
					startService(mainServerIntent);
				} else {
					stopService(mainServerIntent);
				}
				restartSleep();
			} else if ("xiao_mi".equals(action)) {
				scheduleXiaoMi();
			} else if ("xiao_mi_remove".equals(action)) {
				// Removes every queued lock message, cancelling whatever remains of a
				// scheduleXiaoMi burst.
				if (handler.hasMessages(MSG_XIAO_MI)) {
					handler.removeMessages(MSG_XIAO_MI);
				}
			} else if ("jiance".equals(action)) {
				refreshServiceState();
			} else if ("time_sleep".equals(action)) {
				restartSleep();
			} else if ("net_chanage".equals(action)) {
				checkForUpdates();
			}
			return super.onStartCommand(intent, Service.START_STICKY, startId);
		}
	}

	/**
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// 重启自己
		if (LockUtils.isAdminActive(this)) {
			// Restarts only while the admin component is active; the new start arrives with the
			// "start_server" action.
			serviceIntent.setAction("start_server");
			startService(serviceIntent);
		}
		super.onDestroy();
		unregisterReceiver(powerReceiver);

		// 终止所有任务
		handler.removeMessages(MSG_NEXT);
		handler.removeMessages(MSG_INIT);
		handler.removeMessages(MSG_EXTRA);
		handler.removeMessages(MSG_SLEEP_START);
		handler.removeMessages(MSG_SLEEP_STOP);
		handler.removeMessages(MSG_XIAO_MI);
		handler.removeMessages(MSG_APP_STOP);
		handler.removeMessages(MSG_SLEEP_WAKE);
	}

	/**
	 * Queues 300 MSG_XIAO_MI messages at delays of 0, 3, 6 … 897 ms, so lockScreen runs about
	 * every 3 ms for roughly 0.9 s unless "xiao_mi_remove" cancels the rest.
	 */
	private void scheduleXiaoMi() {
		int len = 100 * 3;
		for (int i = 0; i < len; i++) {
			handler.sendEmptyMessageDelayed(MSG_XIAO_MI, (long) i * 3);
		}
	}

	/**
	 * 后台信息处理类
	 */
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler {
		/**
		 * MSG_UPDATE_SUCCESS is the only case this class never posts itself;
		 * BackgroundUpdateCheckTask is given this handler.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEXT:
				LogUtils.Log2.debug(TAG, "~ ~ ~ MSG_NEXT ~ ~ ~ ");
				checkForUpdates();
				break;
			case AppConstants.MSG_UPDATE_SUCCESS:
				LogUtils.Log2.debug(TAG, "~ ~ ~ MSG_SUCCESS ~ ~ ~ ");
				showUpdateNotification();
				break;
			case MSG_SLEEP_START:
				// Rescheduling after the start fires repeats the window daily: at the start minute
				// the start delay is 0, which becomes 1440.
				registerSleep();
				Toast.makeText(context, "开始休眠！", Toast.LENGTH_LONG).show();
				LogUtils.Log2.verbose(TAG, "。。。开始休眠。。。。");
				break;
			case MSG_SLEEP_STOP:
				// Sleep end starts MainServer directly, then schedules both messages for the next
				// day.
				startService(mainServerIntent);
				registerSleep();
				Toast.makeText(context, "停止休眠！", Toast.LENGTH_LONG).show();
				LogUtils.Log2.verbose(TAG, "。。。停止休眠。。。。");
				break;
			case MSG_XIAO_MI:
				LogUtils.Log2.debug(TAG, "~ ~ ~ MSG_XIAO_MI ~ ~ ~ ");
				lockScreen();
				break;
			case MSG_APP_STOP:
				LogUtils.Log2.debug(TAG, "~ ~ ~ MSG_APP_STOP ~ ~ ~ ");
				// Each refreshServiceState run may post another MSG_APP_STOP 500 ms later, which
				// keeps the polling loop going.
				refreshServiceState();
				break;
			case MSG_SLEEP_WAKE:
				LogUtils.Log2.debug(TAG, "~ ~ ~ MSG_SLEEP_WAKE ~ ~ ~ ");
				keepAwake();
				break;
			}
		}
	}

	private void afterScreenOn() {

	}

	/**
	 * 关闭手机屏幕响应事件
	 */
	private void afterScreenOff() {

	}

	/*********************************************************************************************************
	 * 锁屏
	 *****************************************************************************************/

	/**
	 * 锁屏
	 */
	private void lockScreen() {
		// lockNow needs the device admin, so the check comes first.
		if (app.checkDeviceAdmin()) {
			LogUtils.Log2.verbose(TAG, " lock() * * * 锁屏 ");
			policyManager.lockNow();
		}
	}

	/*********************************************************************************************************
	 * 版本更新检测
	 *******************************************************************/
	private void checkForUpdates() {

		// 跟新检测有时间间隔为1天
		long updateTime = LTApplication.getInstance().getUpdateTime();
		// A day since the stored update time; a check also needs network.
		if (System.currentTimeMillis() - updateTime > AppConstants.ONE_DAY_MILLIS
				&& AppUtils.isNetworkAvailable(this)) {
			// The task is handed this service's handler, the same one that handles
			// MSG_UPDATE_SUCCESS.
			BackgroundUpdateCheckTask bgTask = new BackgroundUpdateCheckTask(handler);
			bgTask.execute("");
		}

		// The next check is scheduled even when no check ran now, such as with no network, so it
		// is retried after the interval.
		scheduleNextCheck();
	}

	/**
	 * this method is intended to schedule the next round of checking for
	 * updates and upgrades
	 */
	private void scheduleNextCheck() {
		// 一天后的今天再次检测
		if (handler.hasMessages(MSG_NEXT)) {
			handler.removeMessages(MSG_NEXT);
		}

		// Any pending MSG_NEXT is removed first, so only one daily check stays queued when
		// onCreate or "net_chanage" call checkForUpdates again.
		handler.sendEmptyMessageDelayed(MSG_NEXT, AppConstants.ONE_DAY_INTERVAL_MILLIS);
	}

	/**
	 * 显示新版本通知
	 */
	private void showUpdateNotification() {
		UpdateInfo updateInfo = (UpdateInfo) SerialUtils.loadObject(AppConstants.UPDATE_DATA_PATH);
		// Only the exact string "0" suppresses the notice; a null soft_tsup still shows it.
		if (updateInfo != null && !"0".equals(updateInfo.getSoft_tsup())) {
			updatePendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, UpdateActivity.class), 0);

			notification.setLatestEventInfo(this, "LI光感解锁新版本" + updateInfo.getSoft_bate(),
					updateInfo.getSoft_content(), updatePendingIntent);
			notificationManager.cancel(NOTIFICATION_ID);

			notificationManager.notify(NOTIFICATION_ID, notification);
		}
	}

	/*************************************************************************************************************
	 * 休眠模式
	 ****************************************************************************************/
	private void restartSleep() {
		registerSleep();

		if (app.isSleepEnabled()) {
			// 判断是否在休眠模式
			LockUtils.isInTimeRange();
		}
		// Applies the current sleep window and lock flags to MainServer.
		refreshServiceState();
	}

	/**
	 * 计算每次开启休眠模式锁屏的时间
	 */
	private void computeSleepTimes() {
		// 当前分钟
		int currentMinute = AppUtils.getCurrentMinutes();

		// Example: with start 1380, finish 420 and current minute 600, the start delay is 780 and
		// the end delay is -180, which becomes 1260 below.
		sleepStartDelay = app.getSleepStart() - currentMinute;
		sleepEndDelay = app.getSleepFinish() - currentMinute;

		// A delay of exactly zero also gets 1440, so a time equal to the current minute is
		// scheduled for tomorrow rather than now.
		sleepStartDelay = sleepStartDelay > 0 ? sleepStartDelay : sleepStartDelay + 1440;
		sleepEndDelay = sleepEndDelay > 0 ? sleepEndDelay : sleepEndDelay + 1440;
		LogUtils.Log2.verbose(TAG, "Time:" + sleepStartDelay + "  " + sleepEndDelay);
	}

	/**
	 * 注册休眠消息
	 */
	private void registerSleep() {
		LogUtils.Log2.debug(TAG, "~ ~ ~ registerSleep() ~ ~ ~ ");
		computeSleepTimes();

		// Clearing first leaves at most one start and one stop queued per call; with sleep off,
		// the call only clears.
		unregisterSleep();
		if (app.isSleepEnabled()) {
			// Minutes become milliseconds in long arithmetic; 780 minutes gives 46,800,000 ms.
			handler.sendEmptyMessageDelayed(MSG_SLEEP_START, sleepStartDelay * 60L * 1000L);
			handler.sendEmptyMessageDelayed(MSG_SLEEP_STOP, sleepEndDelay * 60L * 1000L);
		}
	}

	/**
	 * 取消休眠消息
	 */
	private void unregisterSleep() {
		if (handler.hasMessages(MSG_SLEEP_START)) {
			handler.removeMessages(MSG_SLEEP_START);
		}
		if (handler.hasMessages(MSG_SLEEP_STOP)) {
			handler.removeMessages(MSG_SLEEP_STOP);
		}
	}

	private void refreshServiceState() {
		// 触发最关键的重新检索事件
		if (handler.hasMessages(MSG_APP_STOP)) {
			handler.removeMessages(MSG_APP_STOP);
		}
		// 当前如果是休眠模式，则不执行判断条件
		if (LockUtils.isInTimeRange()) {
			// Inside the sleep window MainServer is stopped and the check repeats every 500 ms
			// until the window ends.
			stopService(mainServerIntent);
			handler.sendEmptyMessageDelayed(MSG_APP_STOP, 500L);
			return;
		}

		// Any one of these three flags selects the branch where LockUtils.shouldShowLock can also
		// keep MainServer stopped.
		boolean useLock = app.isHorizontal() || app.isAppIgnored() || app.isHengPing();
		if (useLock) {
			// 判断是否需要启动接近光线锁屏模式
			boolean turnOff = LockUtils.shouldShowLock();
			if (turnOff || !app.isLightOn()) {
				stopService(mainServerIntent);
			} else {
				startService(mainServerIntent);
			}
			// Polling continues only while the screen is on; screen-on calls refreshServiceState
			// again through onStart.
			if (LockUtils.isScreenOn()) {
				handler.sendEmptyMessageDelayed(MSG_APP_STOP, 500L);
			}
		} else {
			if (app.isLightOn()) {
				startService(mainServerIntent);
			} else {
				stopService(mainServerIntent);
			}
		}
	}

	/**
	 * 关闭休眠
	 */
	private void keepAwake() {
		if (handler.hasMessages(MSG_SLEEP_WAKE)) {
			handler.removeMessages(MSG_SLEEP_WAKE);
		}
		// 只有在开启休眠模式时才会执行
		if (app.isSleepEnabled() && !LockUtils.isScreenOn()) {
			LogUtils.Log2.debug(TAG, "*************保持唤醒**************");
			registerSleep();
			// Re-arms itself every hour (3,600,000 ms) while the screen stays off, recomputing the
			// sleep delays each time.
			handler.sendEmptyMessageDelayed(MSG_SLEEP_WAKE, 3600000L);
		}
	}

}
