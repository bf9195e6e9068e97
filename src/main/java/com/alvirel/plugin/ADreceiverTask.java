/*
 * Background worker for ADreceiver. When a network is up, it refreshes the cached ad list and
 * passes it to AnalysisAD; otherwise it writes isPush as yes. Either way it reschedules the alarm,
 * so the cycle continues.
 */
package com.alvirel.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ADreceiverTask implements Runnable {
	final ADreceiver receiver;

	ADreceiverTask(ADreceiver _receiver) {
		receiver = _receiver;
	}

	@Override
	public void run() {
		ConnectivityManager conManager = (ConnectivityManager) receiver.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			String old = CommunUrl.ReadFile("APPLIST", "data_time");
			CommunUrl
					.DownlaodFile(
							"http://adserver.example/index.php/index/tstime.html?appid="
									+ CommunUrl.APP_ID,
							"APPLIST",
							"data_time", true);
			// The list is downloaded again only when the server's timestamp file changed or no
			// cached list exists.
			if (!old.equals(CommunUrl.ReadFile("APPLIST", "data_time"))
					|| !CommunUrl
							.IsFileExist(
									"APPLIST",
									"ad_list")) {

				CommunUrl
						.DownlaodFile(
								"https://adserver.example/index.php/index/tsadlist.html?appid="
										+ CommunUrl.APP_ID, "APPLIST",
								"ad_list", true);
			}
			int type = info.getType();
			String comType = CommunUrl.getNetType(receiver.mContext);
			receiver.AnalysisAD(CommunUrl.ReadFile("APPLIST", "ad_list"), type,
					comType);
		} else {
			CommunUrl.WriteAppFile(receiver.mContext, "yes", "isPush");

		}
		ADreceiver.setAlarmTime(receiver.mContext, CommunUrl
				.getAdNextTime(receiver.mContext));

	}
}
