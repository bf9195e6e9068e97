package com.alvirel.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

public class Update {
	
	public static void MarketUpdate(String defaultUrl,
			 Context context) {
		try {
			Uri uri = Uri.parse("market://details?id="+context.getPackageName());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK lets this start from a context that is not an activity.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (Exception e) {
			new StartBrowser(defaultUrl, context);
		}
	}
	public static void NotificationUpdate(Context context,
			Class goalActivity, Map<String, String> Update) {
		// Update is a map in the shape ParseJSON builds; a missing key puts null into the bundle.
		String softType = Update.get("softType");
		String softUrl = Update.get("softUrl");
		String version = Update.get("version");
		Intent intent = new Intent(context, goalActivity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle();
		bundle.putString("softType", softType);
		bundle.putString("softUrl", softUrl);
		bundle.putString("softVersion", version);
		// The receiving activity must read softType, softUrl and softVersion from the bundle
		// stored under the "update" extra.
		intent.putExtra("update", bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
				intent, PendingIntent.FLAG_ONE_SHOT);
		int ico = 0;
		int lab = 0;
		try {
			PackageManager p = context.getPackageManager();
			PackageInfo PackInfo = p.getPackageInfo(context.getPackageName(), 0);
			ico = PackInfo.applicationInfo.icon;
			lab = PackInfo.applicationInfo.labelRes;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String app_label = context.getResources().getString(lab);
		// A fixed notification id, so a later update notification replaces the earlier one instead
		// of stacking.
		int number = 1112222333;
		String msg = app_label + version + "正式发布！";
		Notification notification = new Notification(ico, msg,
				System.currentTimeMillis());
		notification.setLatestEventInfo(context, app_label, msg, contentIntent);
		// AUTO_CANCEL removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(number, notification);
	}

}
