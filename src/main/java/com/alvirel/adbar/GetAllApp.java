/*
 * Loads the ad catalogue one page at a time: each getAppList call downloads the next page through
 * CommunUrl into a cache file, reads it back and appends parsed string maps to the caller's list.
 * page and hasNext carry over between calls, so callers repeat until a call returns false. Before
 * the first page, CheckAppUpdate compares a cached update time with a fresh one, and a change sets
 * the replace flag passed to page downloads. Parsing drops installed packages and those not
 * matching the network and carrier type, sorts by soft_order descending, then applies the channel
 * filter.
 */
package com.alvirel.adbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alvirel.plugin.CommonFunction;
import com.alvirel.plugin.CommunUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllApp {
	Context mContext;
	/**
	 * Set from each parsed page; once false, later calls download nothing and return false.
	 */
	boolean hasNext = true;
	int page;
	public boolean isReplace;
	public GetAllApp(Context context) {
		mContext = context;
		isReplace = false;
		page = 1;
		CommunUrl.getAppID(mContext);
	}
	/**
	 * Returns true when a page was downloaded and parsed, even if filtering added nothing; no
	 * network or a failed download returns false without advancing page.
	 */
	public boolean getAppList(List<Map<String, String>> list) {
		boolean hasData = false;
		ConnectivityManager connectivitymanager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		if (networkinfo == null || !networkinfo.isAvailable()) {
			return hasData;
		}
		int NetWorkType = networkinfo.getType();
		String ComType = CommunUrl.getNetType(mContext);
		// Runs while page is still 1, so the check repeats on the next call if the first download
		// failed.
		if(page == 1){
			isReplace = CheckAppUpdate();
		}
		if (hasNext) {
			String url = "https://apps.example/index.php/index/adlist.html?appid=" + CommunUrl.APP_ID
					+ "&page=" + page + "&pagerow=10&banner=1";
			boolean downloaded = false;
			try {
				downloaded = CommunUrl.DownlaodFile(url, "APPLIST", "adbar_list" + page,
						this.isReplace);
			} catch (Exception e) {
				Log.i("Finals", e.toString());
				e.printStackTrace();
			}
			String umChannel = CommunUrl.getUMChannel(mContext);
			if (downloaded) {
				// read cachefile
				String json = CommunUrl.ReadFile("APPLIST", "adbar_list" + page);
				// hasNext comes from the page's own hasNext field; a parse failure yields false
				// and stops paging.
				hasNext = parseList(json, list, NetWorkType, ComType, umChannel);
				page++;
				hasData = true;
			}
		}
		return hasData;
	}

	public boolean CheckAppUpdate() {
		String oldTime = CommunUrl.ReadFile("APPLIST", "app_update_time");
		String url = "http://apps.example/index.php/index/apptime.html"
				+ "?appid=" + CommunUrl.APP_ID;
		CommunUrl.DownlaodFile(url, "APPLIST", "app_update_time", true);
		String newTime = CommunUrl.ReadFile("APPLIST", "app_update_time");
		// A changed timestamp sets isReplace, which getAppList passes to every page download.
		if (!oldTime.equals(newTime)) {
			return true;
		}
		return false;
	}
	public boolean parseList(String json,
			List<Map<String, String>> list, int NetWorkType,
			String ComType, String umChannel) {
		boolean hasNextPage = false;
		try {
			JSONObject obj = new JSONObject(json);
			hasNextPage = obj.getBoolean("hasNext");
			JSONArray allArray = obj.getJSONArray("dataList");
			allArray = AppRemove(allArray, NetWorkType, ComType);
			ArraySort(allArray);
			for (int i = 0; i < allArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject singleObj = allArray.getJSONObject(i);
				int channel_open = singleObj.getInt("channel_open");
				String soft_channel = singleObj.getString("soft_channel");
				// With channel_open 1, an entry is kept only if its soft_channel text contains the
				// umChannel value; otherwise it is kept regardless of channel. Both branches copy
				// the same fields, and a missing field throws, abandoning the rest of the page.
				if (channel_open == 1) {
					if (soft_channel.contains(umChannel)) {
						map.put("adid", singleObj.getString("id"));
						map.put("soft_title",
								singleObj.getString("soft_title"));
						map.put("soft_subtitle",
								singleObj.getString("soft_subtitle"));
						map.put("soft_status",
								singleObj.getString("soft_status"));
						map.put("soft_classid",
								singleObj.getString("soft_classid"));
						map.put("soft_content",
								singleObj.getString("soft_content"));
						map.put("soft_ico", singleObj.getString("soft_ico"));
						map.put("soft_file", singleObj.getString("soft_file"));
						map.put("soft_images",
								singleObj.getString("soft_images"));
						map.put("file_name", singleObj.getString("file_name"));
						map.put("file_size", singleObj.getString("file_size"));
						map.put("soft_bate", singleObj.getString("soft_bate"));
						map.put("soft_nettype",
								singleObj.getString("soft_nettype"));
						map.put("soft_comtype",
								singleObj.getString("soft_comtype"));
						map.put("soft_money", singleObj.getString("soft_money"));
						map.put("soft_level", singleObj.getString("soft_level"));
						list.add(map);
					}
				} else {
					map.put("adid", singleObj.getString("id"));
					map.put("soft_title", singleObj.getString("soft_title"));
					map.put("soft_subtitle",
							singleObj.getString("soft_subtitle"));
					map.put("soft_status", singleObj.getString("soft_status"));
					map.put("soft_classid", singleObj.getString("soft_classid"));
					map.put("soft_content", singleObj.getString("soft_content"));
					map.put("soft_ico", singleObj.getString("soft_ico"));
					map.put("soft_file", singleObj.getString("soft_file"));
					map.put("soft_images", singleObj.getString("soft_images"));
					map.put("file_name", singleObj.getString("file_name"));
					map.put("file_size", singleObj.getString("file_size"));
					map.put("soft_bate", singleObj.getString("soft_bate"));
					map.put("soft_nettype",
							singleObj.getString("soft_nettype"));
					map.put("soft_comtype",
							singleObj.getString("soft_comtype"));
					map.put("soft_money", singleObj.getString("soft_money"));
					map.put("soft_level", singleObj.getString("soft_level"));
					list.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hasNextPage;
	}

	private JSONArray AppRemove(JSONArray allArray, int NetWorkType,
			String ComType) {
		JSONArray array = new JSONArray();
		int len = allArray.length();
		JSONObject object;
		SharedPreferences sp = mContext.getSharedPreferences("AD_APP",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		for (int j = 0; j < len; j++) {
			try {
				object = allArray.getJSONObject(j);
				String package_s = object.getString("file_name");
				String soft_nettype = object.getString("soft_nettype");
				String soft_comtype = object.getString("soft_comtype");
				// Installed packages are excluded and recorded in the AD_APP preferences, which
				// are committed once after the loop.
				if (CommonFunction.isInstall(mContext, package_s)) {
					editor.putString(package_s, "installed");
				} else if (sp.getString(package_s, "") == "") {
					// soft_nettype 1 admits the entry only on Wi-Fi, 0 on any network, and other
					// values drop it. The carrier check passes for the exact all-three list or
					// when soft_comtype contains ComType, e.g. ComType 2 passes for ["2"].
					if (soft_nettype.equals("1")) {
						if (NetWorkType == ConnectivityManager.TYPE_WIFI) {
							if (soft_comtype.equals("[\"1\",\"2\",\"3\"]")) {
								array.put(object);
							} else if (soft_comtype.contains(ComType)) {
								array.put(object);
							}
						}
					} else if (soft_nettype.equals("0")) {
						if (soft_comtype.equals("[\"1\",\"2\",\"3\"]")) {
							array.put(object);
						} else if (soft_comtype.contains(ComType)) {
							array.put(object);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		editor.commit();
		return array;
	}

	/**
	 * In-place bubble sort, descending by soft_order: each pass swaps neighbours whose left order
	 * is lower, e.g. orders 1,3,2 become 3,2,1. A pair with a missing soft_order is left
	 * unswapped.
	 */
	public void ArraySort(JSONArray array) {
		int len = array.length();
		for (int k = 0; k < len - 1; k++) {
			for (int j = 0; j < len - 1 - k; j++) {
				try {
					JSONObject p1 = array.getJSONObject(j);
					JSONObject p2 = array.getJSONObject(j + 1);
					if (p1.getInt("soft_order") < p2.getInt("soft_order")) {
						array.put(j, p2);
						array.put(j + 1, p1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
