/*
 * Serves as the exit callback that showExitDialog hands to Exit: it stops the download service,
 * then finishes the activity it was built with.
 */
package com.belrevo.lock.util;

import android.app.Activity;

import com.alvirel.plugin.CommonFunction;
import com.alvirel.plugin.ExitApplication;

class ExitAction implements ExitApplication {
	private final Activity activity;

	ExitAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void FinalsExit() {

		CommonFunction.StopDownloadService(activity);

		activity.finish();

	}

}
