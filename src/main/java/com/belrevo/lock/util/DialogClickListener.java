/*
 * Routes clicks from an ExitDialog's buttons. The ok button runs the exit flow, the cancel button
 * either dismisses the dialog or opens the app market depending on LockUtils.cancelMode, and the
 * home button opens a fixed web page.
 */
package com.belrevo.lock.util;

import android.app.Activity;
import android.view.View;

import com.alvirel.plugin.Exit;
import com.belrevo.lock.view.window.ExitDialog;
import com.belrevo.lock.view.window.GuideDialog;

class DialogClickListener implements View.OnClickListener {
	private final ExitDialog dialog;
	private final Exit exit;
	private final Activity activity;

	DialogClickListener(ExitDialog dialog, Exit exit, Activity activity) {
		this.dialog = dialog;
		this.exit = exit;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(dialog.okButton)) {
			exit.ExitApplication();
		} else if (v.equals(dialog.cancelButton)) {
			// The same flag sets the cancel button's label in showExitDialog, so the label always
			// matches what this branch does.
			if(LockUtils.cancelMode){
				dialog.dismiss();
			}else{
				LockUtils.showMarketMissingToast(activity);
			}
			
		} else if (v.equals(dialog.homeButton)) {
			GuideDialog.openUrl(activity, "http://www.vendor.example");
		}
	}

}
