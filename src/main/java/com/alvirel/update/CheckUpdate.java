/*
 * Runs a throttled update check on a background thread and hands the parsed result to a callback.
 * run reads the time of the last check from an app file and skips the check when it is newer than
 * Time milliseconds, unless the user asked for it. Otherwise it records the current time, fetches
 * the update log over HTTP with GetWork, and turns the JSON into a map with ParseJSON. The map
 * reaches OnConnectionOver on the worker thread, tagged "usercheck" for user checks or with this
 * class's name otherwise.
 */
package com.alvirel.update;

import android.content.Context;

import com.alvirel.plugin.CommunUrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdate implements Runnable {
	/**
	 * Minimum gap in milliseconds between automatic checks, compared against the stored timestamp.
	 */
	public int Time;
	Context context;
	boolean isCancel=false;
	OnConnectionOver over;
	/**
	 * Set by GetUpdate(true) to skip the throttle and change the callback tag; run clears it only
	 * when a callback is present.
	 */
	boolean isUser=false;
	public CheckUpdate(Context c, OnConnectionOver o,int time) {
		context = c;
		over=o;
		Time=time;
	}

	public void GetUpdate() {
		isCancel = false;
		new Thread(this).start();
	}
	/**
	 * Passing true forces a check even inside the Time window.
	 */
	public void GetUpdate(boolean user) {
		isCancel=false;
		isUser=user;
		new Thread(this).start();
	}

	@Override
	public void run() {

		// The stored value is milliseconds since the epoch as decimal text; an empty value means
		// no check has been recorded yet.
		String lastCheck = CommunUrl.ReadAppFile(context, "check_update_itme");
		if (!lastCheck.equals("") && !isUser) {
			long writeTime = Long.parseLong(lastCheck);
			long currentTime = System.currentTimeMillis();
			// Example: with Time at 86400000 and a check written 3600000 ms ago, 3600000 <
			// 86400000, so run returns without calling the callback.
			if (currentTime - writeTime < this.Time) {
				return;
			}
		}
		// The timestamp is written before the request, so a failed fetch still counts as a check
		// and blocks automatic retries until Time has passed.
		CommunUrl.WriteAppFile(context,
				System.currentTimeMillis() + "", "check_update_itme");

		String jsonString = "";

		try {
			CommunUrl.getAppID(context);
			jsonString = GetWork("https://updates.example/index.php/index/updatelog.html?appid="+CommunUrl.APP_ID);
		} catch (Exception e) {
			// Any exception here is replaced by {"status":0}, which ParseJSON turns into an empty
			// map.
			JSONObject jo = new JSONObject();

			try {
				jo.put("status", 0);
			} catch (JSONException e1) {

			}
			jsonString = jo.toString();
		}
		// An empty map means there is no newer version; the callback is still called with it.
		Map<String, String> result = ParseJSON(jsonString);
		if (over!=null) {
			if (isUser) {
				over.ConnectionOver(result,"usercheck");
			}else{
				over.ConnectionOver(result, this.getClass().getName());
			}
			
			isUser=false;
		
		}
	}

	/**
	 * Reads the whole response body into memory with 10-second connect and read timeouts, and
	 * returns an empty string on a malformed URL or an IOException; if isCancel turns true, it
	 * returns only what was read so far.
	 */
	public String GetWork(String urlstr) {
		URL u;

		HttpURLConnection conn = null;
		InputStream is;

		try {

			u = new URL(urlstr);

		} catch (MalformedURLException e) {

			return "";

		}

		try {

			conn = (HttpURLConnection) u.openConnection();

			conn.setReadTimeout(10 * 1000);

			conn.setConnectTimeout(10 * 1000);

			is = conn.getInputStream();

			int len;

			byte[] buffer = new byte[1024];

			ByteArrayOutputStream os = new ByteArrayOutputStream();

			while ((len = is.read(buffer)) != -1) {

				if (isCancel) {
					break;
				}
				os.write(buffer, 0, len);

			}

			is.close();

			os.close();

			conn.disconnect();

			return os.toString();

		} catch (IOException e) {

			if (conn != null) {

				conn.disconnect();

			}

		}

		return "";

	}

	/**
	 * Puts entries into the map only when status is 1, soft_tsup is "1" and
	 * compareVersion(installed, server) is negative. Every field is read before the first put, so
	 * a missing key throws and leaves the map empty rather than partly filled.
	 */
	private Map<String, String> ParseJSON(String result) {

		Map<String, String> Update = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(result);

			int status = jo.getInt("status");

			if (status == 1) {
				// The data field holds JSON as a string, so it is parsed a second time.
				JSONObject json = new JSONObject(jo.getString("data"));
				String updateTitle = json.getString("soft_title");
				String version = json.getString("soft_bate");
				String softUrl = json.getString("soft_file");
				String softTsup = json.getString("soft_tsup");
				String softType = json.getString("soft_type");
				String softContent = json.getString("soft_content");
				String softTime = json.getString("soft_uptime");

				String lastVersion = CommunUrl.getAppVersion(context);
				boolean hasVersion = CommunUrl.compareVersion(lastVersion,
						version) >= 0;
				if (softTsup.equals("1") && !hasVersion) {
					Update.put("updateTitle", updateTitle);
					Update.put("version", version);
					Update.put("softUrl", softUrl);
					Update.put("softTsup", softTsup);
					Update.put("softType", softType);
					Update.put("softContent", softContent);
					Update.put("softTime", softTime);
				}
			}

		} catch (JSONException e) {

		}
		return Update;
	}

}
