/*
 * Shows a rotating app ad as a custom status-bar notification, driven by a self-rescheduling
 * alarm. onReceive accepts its own alarm broadcast or the boot broadcast, stores the context and
 * starts ADreceiverTask on a new thread. That task fetches the ad list and calls AnalysisAD, which
 * filters it with AppRemove, orders it with ArraySort, picks one entry by a stored rotation
 * counter and hands it to showNotification. setAlarmTime arms the next broadcast, so each run
 * schedules the following one. onReceive, showNotification and setAlarmTime do nothing when
 * CommunUrl.getAppNotification returns false.
 */
package com.alvirel.plugin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADreceiver extends BroadcastReceiver {
	/**
	 * Context of the latest broadcast. It is set before the worker thread starts because
	 * ADreceiverTask and AnalysisAD read it from that thread.
	 */
	Context mContext;
	/**
	 * Action used both by setAlarmTime for the alarm intent and by onReceive to recognise that
	 * alarm.
	 */
	public final static String FINALS_RECEIVER = "com.alvirel.receiver.new";
	/**
	 * One worker per receiver instance; each check runs it on a fresh thread, so network I/O stays
	 * off the broadcast's thread.
	 */
	Runnable updateADthread = new ADreceiverTask(this);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CommunUrl.getAppNotification(context)) {
			String action = intent.getAction();
			if (action.equals(FINALS_RECEIVER)
					|| action.equals("android.intent.action.BOOT_COMPLETED")) {
				// Alarm broadcasts carry the sending package: one naming another package is
				// ignored, while a missing extra is accepted. Boot broadcasts skip this check.
				if (action.equals(FINALS_RECEIVER)) {
					String intent_pkgname = intent.getStringExtra("package");
					if (intent_pkgname==null||intent_pkgname.equals(context.getPackageName())) {
					} else {
						return;
					}
				}
				// Must be assigned before the thread starts, since the task reads
				// receiver.mContext.
				mContext = context;
				CommunUrl.getAppID(context);
				checkUpdateADCache();
			}
		}
	}

	private void checkUpdateADCache() {
		Thread checkThread = new Thread(updateADthread);
		checkThread.start();
	}

	/**
	 * Expects JSON with status "1" and a data array; any other status shows nothing. The APPLIST
	 * index file holds the rotation counter. With stored 5 and 3 filtered ads, select is 5 % 3 = 2
	 * and 3 is written back, so the next run picks 3 % 3 = 0. An empty or non-numeric counter
	 * counts as 0. JSON errors are printed and no notification is shown.
	 */
	public void AnalysisAD(String data, int type, String comtype) {

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(data);
			String status = jsonObj.getString("status");
			if (status.equals("1")) {
				String strIndex = CommunUrl.ReadFile("APPLIST", "index").trim();
				int order = 0;
				if (!strIndex.equals("")) {
					try {
						order = Integer.parseInt(strIndex);
					} catch (NumberFormatException e) {

					}
				}
				JSONArray ad_list = AppRemove(jsonObj.getJSONArray("data"),
						mContext, type, comtype);
				if (ad_list.length() != 0) {
					ArraySort(ad_list);
					int select = order % ad_list.length();
					int index = select + 1;
					CommunUrl.WriteFile(index + "", "APPLIST", "index");

					JSONObject item = ad_list.getJSONObject(select);
					String soft_title = item.getString("soft_title");
					String soft_subtitle = item.getString("soft_subtitle");
					String adid = item.getString("id");
					String soft_ico = item.getString("soft_ico");
					// Keeps the text from the last slash onward, slash included: ".../b.png" gives
					// "/b.png.dat", saved under APPPIC.
					String icon_name = soft_ico
							.substring(soft_ico.lastIndexOf("/")) + ".dat";
					CommunUrl.DownlaodFile(soft_ico, "APPPIC", icon_name, false);
					String icon = CommunUrl.ROOT + "/" + "APPPIC" + "/"
							+ icon_name;
					// The body opens the ad's view page and the download button opens its download
					// page; both URLs carry the app id and the ad id.
					showNotification(
							mContext,
							soft_title,
							soft_subtitle,
							icon,
							"http://adserver.example/index.php/index/tsappview.html?appid="
									+ CommunUrl.APP_ID + "&adid=" + adid,
							"http://adserver.example/index.php/index/appdown.html?adid="
									+ adid + "&appid=" + CommunUrl.APP_ID);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 过滤不显示的广告数据
	 * */
	public JSONArray AppRemove(JSONArray data, Context context, int type,
			String comtype) {
		// Builds a new list and leaves the input array unchanged. An entry missing file_name,
		// soft_nettype or soft_comtype throws JSONException and is skipped.
		JSONArray array = new JSONArray();
		int length = data.length();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"INSTALL_APP", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editors = sharedPreferences.edit();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject item = data.getJSONObject(i);
				String file_name = item.getString("file_name");
				String soft_nettype = item.getString("soft_nettype");
				String soft_comtype = item.getString("soft_comtype");
				// Installed packages are recorded in INSTALL_APP and left out of the result.
				// Uninstalled packages that already have a value there are also left out.
				if (isInstall(mContext, file_name)) {
					// 安装了
					editors.putString(file_name, "installed");
				} else {
					// 未安装
					if (sharedPreferences.getString(file_name, "") == "") {
						// 如果数据没有存在
						if (soft_nettype.equals("1")) {
							// nettype "1" means Wi-Fi only: the entry is kept only when the active
							// network type is TYPE_WIFI.
							if (type == ConnectivityManager.TYPE_WIFI) {
								// The exact all-three list matches every comtype. Otherwise a
								// substring test decides, e.g. soft_comtype "[\"2\"]" with comtype
								// "2" keeps the entry.
								if (soft_comtype.equals("[\"1\",\"2\",\"3\"]")) {
									array.put(item);
								} else {
									if (soft_comtype.contains(comtype)) {
										array.put(item);
									}
								}
							}
						} else {
							// nettype "0" allows any network; any other nettype value drops the
							// entry.
							if (soft_nettype.equals("0")) {
								if (soft_comtype.equals("[\"1\",\"2\",\"3\"]")) {
									array.put(item);
								} else {
									if (soft_comtype.contains(comtype)) {
										array.put(item);
									}
								}

							}
						}

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A single commit writes all the installed markers gathered in the loop.
		editors.commit();
		return array;
	}

	/**
	 * json排序 按照ts_order值排序
	 * */

	public void ArraySort(JSONArray data) {
		// In-place bubble sort, highest ts_order first: [1, 3, 2] becomes [3, 2, 1]. Equal values
		// are not swapped, so they keep their order, and a pair lacking ts_order is left as it is.
		int length = data.length();
		for (int i = 0; i < length - 1; i++) {
			for (int j = 0; j < length - 1 - i; j++) {
				try {
					JSONObject item1 = data.getJSONObject(j);
					JSONObject item2 = data.getJSONObject(j + 1);

					int order = item1.getInt("ts_order");
					int order_next = item2.getInt("ts_order");

					if (order < order_next) {
						data.put(j, item2);
						data.put(j + 1, item1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Builds one custom-layout notification: tapping the body opens url1, and the layout's
	 * download button opens url2.
	 */
	public void showNotification(Context context, String title,
			String subtext, String image_url, String url1, String url2) {
		if (CommunUrl.getAppNotification(context)) {
			NotificationManager mNotiManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// 下面需要再通知栏显示一个通知
			Notification noti = new Notification(android.R.drawable.btn_plus,
					"通知", System.currentTimeMillis());
			// ///先设定跳转的activity为主窗体，再设置广告网页页面
			boolean tencent = isInstall(context, "com.tencent.mtt");
			boolean padbrowser = isInstall(context, "com.tencent.padbrowser");
			boolean UCMobile = isInstall(context, "com.UCMobile");
			boolean qihoo = isInstall(context, "com.qihoo.browser");
			boolean baidu = isInstall(context, "com.baidu.browser.apps");
			Intent intent = new Intent();
			Intent intent_download = new Intent();

			// The first installed browser in this fixed order becomes the explicit target of both
			// intents. If none is installed, the intents have no component and the system resolves
			// the VIEW action to a handler.
			if (tencent) {
				intent.setClassName("com.tencent.mtt",
						"com.tencent.mtt.MainActivity");
				intent_download.setClassName("com.tencent.mtt",
						"com.tencent.mtt.MainActivity");
			} else {
				if (padbrowser) {
					intent.setClassName("com.tencent.padbrowser",
							"com.tencent.padbrowser.MainActivity");
					intent_download.setClassName("com.tencent.padbrowser",
							"com.tencent.padbrowser.MainActivity");
				} else {
					if (UCMobile) {
						intent.setClassName("com.UCMobile",
								"com.UCMobile.main.UCMobile");
						intent_download.setClassName("com.UCMobile",
								"com.UCMobile.main.UCMobile");
					} else {
						if (qihoo) {
							intent.setClassName("com.qihoo.browser",
									"com.qihoo.browser.BrowserActivity");
							intent_download.setClassName("com.qihoo.browser",
									"com.qihoo.browser.BrowserActivity");
						} else {
							if (baidu) {
								intent.setClassName("com.baidu.browser.apps",
										"com.baidu.browser.apps.BrowserActivity");
								intent_download
										.setClassName(
												"com.baidu.browser.apps",
												"com.baidu.browser.apps.BrowserActivity");
							}
						}
					}
				}
			}

			intent.setAction("android.intent.action.VIEW");
			intent_download.setAction("android.intent.action.VIEW");
			intent.setData(Uri.parse(url1));
			intent_download.setData(Uri.parse(url2));
			// Both PendingIntents use request code 0 but differ in their data URI, so the system
			// keeps them as separate intents.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			PendingIntent contentIntent_download = PendingIntent.getActivity(
					context, 0, intent_download, 0);
			noti.flags = Notification.FLAG_NO_CLEAR;
			File file = new File(image_url);
			// The layout and view ids are looked up by name in the host app's resources: layout
			// adview, with views icon, title, sub_title and download.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					context.getResources().getIdentifier("adview", "layout",
							context.getPackageName()));
			// When the icon download left no file, the layout's own image stays.
			if (file.exists()) {
				Bitmap bitmap = BitmapFactory
						.decodeFile(file.getAbsolutePath());
				remoteViews.setImageViewBitmap(context.getResources()
						.getIdentifier("icon", "id", context.getPackageName()),
						bitmap);
			}
			remoteViews.setTextViewText(context.getResources().getIdentifier(
					"title", "id", context.getPackageName()), title);
			remoteViews.setTextViewText(context.getResources().getIdentifier(
					"sub_title", "id", context.getPackageName()), subtext);
			// 为Button绑定点击事件
			remoteViews
					.setOnClickPendingIntent(context.getResources()
							.getIdentifier("download", "id",
									context.getPackageName()),
							contentIntent_download);
			noti.contentView = remoteViews;
			// The final flags value is FLAG_AUTO_CANCEL, so tapping the body dismisses the
			// notification.
			noti.flags = Notification.FLAG_AUTO_CANCEL;
			noti.contentIntent = contentIntent;
			noti.icon = android.R.drawable.btn_plus;
			// Id 0 means each new ad replaces the previous ad notification from this app.
			mNotiManager.notify(0, noti);
		}
	}

	/**
	 * 应用可以是否打开
	 * */
	public boolean isInstall(Context context, String packageName) {
		// True when the package manager resolves the package; NameNotFoundException yields false.
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packageInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置下一次弹出通知的时间
	 * */
	public static void setAlarmTime(Context context, long _timeInterval) {
		// Cancelling the matching PendingIntent and using FLAG_CANCEL_CURRENT leave one pending
		// alarm. It is a one-shot wake-up at the current time plus _timeInterval milliseconds. The
		// package extra lets onReceive ignore broadcasts meant for other apps.
		if (CommunUrl.getAppNotification(context)) {
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(FINALS_RECEIVER);
			intent.putExtra("package", context.getPackageName());
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(pi);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
					+ _timeInterval, pi);

		}

	}
}
