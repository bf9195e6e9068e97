/*
 * Background worker for CommonFunction. With a network, it refreshes the cached exit ad list when
 * the server timestamp changed or the list is missing, then passes it to AnalysisAD. Without a
 * network, it clears LAST_AD so no stale exit ad remains.
 */
package com.alvirel.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class CommonFunctionTask implements Runnable {
	final CommonFunction comm;

	CommonFunctionTask(CommonFunction _comfunc) {
		comm = _comfunc;
	}

	@Override
	public void run() {
		ConnectivityManager conManager = (ConnectivityManager) comm.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			String old = CommunUrl.ReadFile("APPLIST", "exit_time");

			CommunUrl.DownlaodFile("http://adserver.example/index.php/index/apptime.html?appid="
					+ CommunUrl.APP_ID, "APPLIST", "exit_time", true);
			// A changed exit_time or a missing exit_list forces a fresh download, requesting page
			// 1 with pagerow 100.
			if (!old.equals(CommunUrl.ReadFile("APPLIST", "exit_time"))
					|| !CommunUrl.IsFileExist("APPLIST", "exit_list")) {
				CommunUrl
						.DownlaodFile(
								"https://adserver.example/index.php/index/adlist.html?appid="
										+ CommunUrl.APP_ID
										+ "&page=1&pagerow=100&banner=1",
								"APPLIST", "exit_list", true);
			}
			int type = info.getType();
			String comType = CommunUrl.getNetType(comm.mContext);

			comm.AnalysisAD(comm.mContext,
					CommunUrl.ReadFile("APPLIST", "exit_list"), type, comType);

		} else {
			SharedPreferences sharedPreferences = comm.mContext
					.getSharedPreferences("LAST_AD", Activity.MODE_PRIVATE);
			sharedPreferences.edit().clear().commit();
		}

	}
}
