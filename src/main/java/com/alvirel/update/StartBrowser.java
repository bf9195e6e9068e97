package com.alvirel.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the url in a browser, in a new task.
 */
public class StartBrowser {
	public StartBrowser(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
