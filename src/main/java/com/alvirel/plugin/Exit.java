/*
 * Shows the ad stored in the LAST_AD preferences as a dialog before the app exits, or exits at
 * once. The constructor keeps its arguments and builds a CommonFunction; ExitApplication then
 * shows a dialog only while isRun is true and soft_title has been stored. The dialog's download
 * button puts the ad into DownloadService.downloadList, starts the service with Type DETIAL and
 * opens DetialAppActivity. The exit button dismisses the dialog and calls FinalsExit on the
 * caller's ExitApplication.
 */
package com.alvirel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvirel.score.DetialAppActivity;
import com.alvirel.score.DownloadObject;
import com.alvirel.score.DownloadService;
import com.alvirel.view.ExitDialog;

/**
 * The exit ad: shows the ad CommonFunction chose before the app closes.
 */
public class Exit {
	/**
	 * Public so callers can switch the ad off after construction; false makes ExitApplication exit
	 * without showing anything.
	 */
	public boolean isRun;
	private final Activity activity;
	private final ExitApplication exitApplication;

	public Exit(Activity activity, ExitApplication exitApplication, boolean isRun) {
		this.activity = activity;
		this.exitApplication = exitApplication;
		this.isRun = isRun;
		new CommonFunction(activity);
	}

	public void ExitApplication() {
		final SharedPreferences ad = activity.getSharedPreferences("LAST_AD", Activity.MODE_PRIVATE);
		// soft_title marks that an ad has been stored; without it there is nothing to show, so the
		// app exits directly.
		if (!isRun || !ad.contains("soft_title")) {
			exitApplication.FinalsExit();
			return;
		}
		View view = LayoutInflater.from(activity).inflate(
				CommunUrl.getResourceId(activity, "layout", "finals_alert_dialog"), null);
		final ExitDialog dialog = new ExitDialog(activity, view, android.R.style.Theme_Dialog);
		((ImageView) find(view, "icon")).setImageBitmap(BitmapFactory.decodeFile(ad.getString("icon", "")));
		((TextView) find(view, "title")).setText(ad.getString("soft_title", ""));
		((TextView) find(view, "content")).setText(ad.getString("soft_subtitle", ""));
		find(view, "download").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String file_name = ad.getString("file_name", "");
				// Keeps an entry that is already in the shared downloadList, so pressing download
				// twice leaves the first DownloadObject in place.
				if (!DownloadService.downloadList.containsKey(file_name))
					DownloadService.downloadList.put(file_name, new DownloadObject(ad.getString("soft_file", ""),
							ad.getString("soft_title", ""), file_name, ad.getString("adid", "")));
				activity.startService(new Intent(activity, DownloadService.class)
						.putExtra("file_name", file_name).putExtra("Type", "DETIAL"));
				Intent detail = new Intent(activity, DetialAppActivity.class);
				// The detail screen gets these preferences under the same keys; only file_size is
				// passed under a different name, fileSize.
				for (String key : new String[] { "file_name", "soft_file", "soft_ico", "soft_title", "soft_bate",
						"soft_level", "soft_images", "soft_content", "adid" })
					detail.putExtra(key, ad.getString(key, ""));
				detail.putExtra("fileSize", ad.getString("file_size", ""));
				activity.startActivity(detail);
				dialog.dismiss();
			}
		});
		find(view, "exit").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				exitApplication.FinalsExit();
			}
		});
		dialog.show();
	}

	/**
	 * Ids are looked up by name, so the layout must define icon, title, content, download and
	 * exit; otherwise find gives null.
	 */
	private View find(View view, String id) {
		return view.findViewById(CommunUrl.getResourceId(activity, "id", id));
	}
}
