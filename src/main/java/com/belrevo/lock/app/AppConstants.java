/*
 * Holds the app's shared constants: preference keys, Handler message codes, service action names,
 * display model numbers, sleep event keys, server URLs and file paths. The URLs are built from one
 * private base address, and the file paths from a storage directory that is read from
 * LTApplication when this class is first initialized. Because of that read, the application
 * instance must already be available the first time any constant here is touched.
 */
package com.belrevo.lock.app;

public class AppConstants {
	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 milliseconds.
	 */
	public static final long ONE_DAY_MILLIS = 86400000;
	public static final long ONE_DAY_INTERVAL_MILLIS = 86400000;

	/**
	 * Four consecutive values, -12450397 to -12450394, used as Handler message codes; the
	 * background update tasks send MSG_UPDATE_SUCCESS after saving newer version data.
	 */
	public static final int MSG_UPDATE_SUCCESS = -12450397;
	public static final int MSG_UPDATE_FAILED = -12450396;
	public static final int MSG_LIGHT_CHANGED = -12450395;
	public static final int MSG_UPDATE_CANCEL = -12450394;

	public static final String FINALS_HENGPING_KEY = "finals__hengping";

	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	/**
	 * Private, so the only way to reach the server is through the full URLs below, which append a
	 * path and query to it.
	 */
	private static final String BASE_URL = "https://api.example/index.php/index/";

	public static final String LOCK_KEY = "lock";
	public static final String ACTIVE_KEY = "active";
	public static final String SHOCK_KEY = "shock";
	public static final String PACKAGE_KEY = "pazkage";
	public static final String PACKAGE_TIME_KEY = "pazkagetime";
	public static final String LIGHT_KEY = "light";
	public static final String SHAKE_KEY = "Shake";
	public static final String ADJUST_SHAKE_KEY = "adjust_shake";
	public static final String ADJUST_LATER_KEY = "adjust_later";
	public static final String FINALS_LATER_KEY = "finals_later";
	public static final String START_KEY = "start";
	public static final String MODEL_KEY = "model";
	public static final String HORIZONTAL_KEY = "horizontal";

	public static final String APP_IGNORE_KEY = "app_igore";
	public static final String APPS_IGNORE_KEY = "apps_igore";
	public static final String UPDATE_KEY = "update";
	public static final String LIGHT_MAX_KEY = "lightMax";
	public static final String LIGHT_MIN_KEY = "lightMin";

	/**
	 * Fetched by all three update tasks; its response is searched for "soft_id" before being
	 * parsed as JSON.
	 */
	public static final String UPDATE_LOG_URL = BASE_URL + "updatelog.html?appid=1";

	public static final String CHANNEL_URL = BASE_URL + "channel.html?appid=1";

	public static final String TIME_SYNC_URL = BASE_URL + "tstime.html";

	public static final String LOCK_TAG = "lock";

	/**
	 * ChannelInfoTask requires this text to appear anywhere in the raw channel response before it
	 * parses it.
	 */
	public static final String SUCCESS_STATUS = "success";

	/**
	 * Resolved once, during static initialization, through LTApplication.getInstance(); the two
	 * paths below depend on it.
	 */
	public static final String STORAGE_DIR = LTApplication.getInstance().getFilesDirPath();

	/**
	 * Where the background update tasks serialize the UpdateInfo of a newer version.
	 */
	public static final String UPDATE_DATA_PATH = STORAGE_DIR + "/update.dat";
	public static final String APP_IGNORE_PATH = STORAGE_DIR + "/app_igore.dat";

	public static final class ServiceActions {

		public static final String START_SERVER_ACTION = "start_server";

		public static final String JIANCE_ACTION = "jiance";

		public static final String SLEEP_START_ACTION = "sleep_start";
		public static final String SLEEP_STOP_ACTION = "sleep_stop";
		public static final String TIME_SLEEP_ACTION = "time_sleep";
		public static final String XIAO_MI_ACTION = "xiao_mi";
		public static final String XIAO_MI_REMOVE_ACTION = "xiao_mi_remove";
		public static final String EXIT_ACTION = "exit";

		public static final String NET_CHANGE_ACTION = "net_chanage";
		public static final String GRAVITY_ACTION = "finals_gravity";
	}

	public static final class Models {
		public static final int MODEL_COVER = 0;
		public static final int MODEL_WAVE = 1;
		public static final int MODEL_WAVE_LOCK = 2;
		public static final int MODEL_WAVE_WAKE = 3;
	}

	public static final class SleepEvents {
		public static final String SLEEP_START_EVENT = "seelp_start";
		public static final String SLEEP_FINISH_EVENT = "seelp_finish";
		public static final String SLEEP_KEY = "finals_seelp";
		public static final String STOP_KEY = "stop";
		public static final String STOP_TIME_KEY = "stop_time";
	}
}
