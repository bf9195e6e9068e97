/*
 * Shows a full-width dialog with a checkbox and ok and cancel buttons. Ok tries to open a system
 * permission-editor screen for this app, and cancel only closes the dialog. When the dialog stops,
 * a ticked checkbox switches the application's setMIUI flag off, whichever way the dialog was
 * closed.
 */
package com.belrevo.lock.view.window;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevo.lock.R;
import com.belrevo.lock.app.LTApplication;

public class MiuiPermissionDialog extends Dialog implements View.OnClickListener {
	Context context;
	TextView cancelView;
	TextView okView;
	CheckBox checkBox;

	public MiuiPermissionDialog(Context context, int theme) {

		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.miui_dialog);
		this.context = context;
		bindViews();
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(true);
	}

	private void bindViews() {
		checkBox = (CheckBox) findViewById(R.id.check_one);
		cancelView = (TextView) findViewById(R.id.cancel);
		okView = (TextView) findViewById(R.id.ok);
		cancelView.setOnClickListener(this);
		okView.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		// onStop runs on every dismissal path, including an outside touch, so the checkbox is
		// honoured even when neither button was pressed.
		if (checkBox.isChecked()) {
			LTApplication.getInstance().setMIUI(false);
		}
		super.onStop();
	}

	public void onClick(View v) {
		if (v.equals(cancelView)) {

		} else if (v.equals(okView)) {
			openPermissionSettings(getContext());
		}
		// Both buttons fall through to here, so the dialog closes after either one; after ok it
		// closes only once the settings intent has been fired.
		dismiss();
	}

	public void openPermissionSettings(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// An explicit component plus the app's uid in an extra targets one specific settings
		// activity. On a device without that activity startActivity throws, and the broad catch
		// turns this into a short toast.
		Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
		intent.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");
		intent.putExtra("extra_package_uid", info.applicationInfo.uid);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getContext(), "只有MIUI才可以设置哦", Toast.LENGTH_SHORT).show();
		}
	}

}
