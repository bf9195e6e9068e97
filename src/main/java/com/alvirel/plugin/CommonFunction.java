/*
 * Prepares an ad to show when the host app exits. Constructing CommonFunction starts
 * CommonFunctionTask on a new thread, which fetches an ad list and calls AnalysisAD. AnalysisAD
 * filters with AppRemove, sorts with ArraySort, picks an entry by the shared rotation counter and
 * saves it to the LAST_AD preferences, which are cleared when nothing qualifies. The static
 * helpers start DownloadService to run an installed app, or stop that service.
 */
package com.alvirel.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.alvirel.score.DownloadService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunction {
	/**
	 * Read by the worker thread; the constructor sets it before the thread starts.
	 */
	public Context mContext;
	Runnable updateADthread = new CommonFunctionTask(this);

	/**
	 * The thread starts as soon as the object exists and reports back only through LAST_AD.
	 */
	public CommonFunction(Context _mContext) {
		mContext = _mContext;
		Thread mThread = new Thread(updateADthread);
		mThread.start();
	}

	/**
	 * 退出的时候来广告了
	 * */
	public void AnalysisAD(Context _context, String data, int type,
			String comtype) {

		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(data);
			SharedPreferences sharedPreferences;
			// Shares the APPLIST index counter with ADreceiver, so both advance one rotation. With
			// stored 4 and 3 ads, entry 1 is chosen and 2 is written back.
			String strIndex = CommunUrl.ReadFile("APPLIST", "index");
			int order = 0;
			if (!strIndex.equals("")) {
				order = Integer.parseInt(strIndex);
			}
			// Reads the dataList array, with no status field check.
			JSONArray ad_list = AppRemove(jsonObj.getJSONArray("dataList"),
					_context, type, comtype);
			// Clearing LAST_AD when nothing qualifies removes any previously saved ad.
			if (ad_list.length() == 0) {
				sharedPreferences = _context.getSharedPreferences("LAST_AD",
						Activity.MODE_PRIVATE);
				sharedPreferences.edit().clear().commit();
			} else {
				ArraySort(ad_list);
				int select = order % ad_list.length();
				int index = select + 1;
				CommunUrl.WriteFile(index + "", "APPLIST", "index");
				JSONObject item = ad_list.getJSONObject(select);
				String soft_title = item.getString("soft_title");
				String soft_subtitle = item.getString("soft_subtitle");
				String file_name = item.getString("file_name");
				String soft_file = item.getString("soft_file");
				String soft_content = item.getString("soft_content");
				String soft_bate = item.getString("soft_bate");
				String file_size = item.getString("file_size");
				String soft_level = item.getString("soft_level");
				String soft_images = item.getString("soft_images");
				String adid = item.getString("id");
				String soft_ico = item.getString("soft_ico");
				// Same naming as ADreceiver: ".../b.png" becomes "/b.png.dat" under APPPIC.
				String icon_name = soft_ico
						.substring(soft_ico.lastIndexOf("/")) + ".dat";
				CommunUrl.DownlaodFile(soft_ico, "APPPIC", icon_name, false);
				String icon = CommunUrl.ROOT + "/" + "APPPIC" + "/" + icon_name;
				sharedPreferences = _context.getSharedPreferences("LAST_AD",
						Activity.MODE_PRIVATE);
				// All fields go in one commit. version and soft_bate hold the same value, as do
				// content and soft_content.
				SharedPreferences.Editor editors = sharedPreferences.edit();
				editors.putString("soft_title", soft_title);
				editors.putString("version", soft_bate);
				editors.putString("soft_subtitle", soft_subtitle);
				editors.putString("content", soft_content);
				editors.putString("file_name", file_name);
				editors.putString("soft_file", soft_file);
				editors.putString("soft_bate", soft_bate);
				editors.putString("file_size", file_size);
				editors.putString("soft_level", soft_level);
				editors.putString("soft_images", soft_images);
				editors.putString("soft_content", soft_content);
				editors.putString("adid", adid);
				editors.putString("icon", icon);
				editors.putString("soft_ico", item.getString("soft_ico"));
				String url = "http://adserver.example/index.php/index/tsappview.html?appid="
						+ CommunUrl.APP_ID + "&adid=" + adid;
				editors.putString("url", url);
				String download_url = "http://adserver.example/index.php/index/appdown.html?appid="
						+ CommunUrl.APP_ID + "&adid=" + adid;
				editors.putString("download_url", download_url);
				editors.commit();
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
		// Same filter as ADreceiver.AppRemove, but the install check uses the passed context.
		// Installed packages are marked in INSTALL_APP and dropped, nettype "1" needs Wi-Fi, and
		// nettype "0" allows any network.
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
				if (isInstall(context, file_name)) {
					// 安装了
					editors.putString(file_name, "installed");
				} else {
					// 未安装
					if (sharedPreferences.getString(file_name, "") == "") {
						// 如果数据没有存在
						if (soft_nettype.equals("1")) {
							if (type == ConnectivityManager.TYPE_WIFI) {
								if (soft_comtype.equals("[\"1\",\"2\",\"3\"]")) {
									array.put(item);
								} else {
									if (soft_comtype.contains(comtype)) {
										array.put(item);
									}
								}
							}
						} else {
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
		editors.commit();
		return array;
	}

	/**
	 * json排序 按照ts_order值排序
	 * */

	public void ArraySort(JSONArray data) {
		// In-place bubble sort, highest ts_order first; pairs lacking ts_order stay as they are.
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
	 * 应用可以是否打开
	 * */
	public static boolean isInstall(Context context, String packageName) {
		// True only when the package manager resolves the package.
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
	 * First sends DownloadService a RUN request for the package, adding isFirst only when true. It
	 * then opens the app's launcher activity; a package without one is not opened.
	 */
	public static void StartApp(Context context, String packageName,
			boolean isFirst) {
		Intent i = new Intent(context, DownloadService.class);
		i.putExtra("Type", "RUN");
		i.putExtra("file_name", packageName);
		if (isFirst) {
			i.putExtra("isFirst", "true");
		}
		context.startService(i);
		Intent i_app = context.getPackageManager().getLaunchIntentForPackage(
				packageName);
		if (i_app != null)
			context.startActivity(i_app);// 启动应用

	}

	/**
	 * Stops the DownloadService that StartApp starts.
	 */
	public static void StopDownloadService(Context _context) {
		Intent i = new Intent(_context, DownloadService.class);
		_context.stopService(i);
	}
}
