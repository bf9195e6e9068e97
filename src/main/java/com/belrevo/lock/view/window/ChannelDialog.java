/*
 * Dialog that picks one of two lock channels, mode 0 or mode 1, starting from the mode
 * LTApplication has stored. The rows and the boxes only move the check mark, and nothing is saved
 * until OK. OK stores the mode, refreshes the settings screen's text and, while app.isLightOn() is
 * true, sends MainServer the new mode as a string in its LOCK extra. Cancel and touches outside
 * the dialog drop the choice.
 */
package com.belrevo.lock.view.window;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;

import com.belrevo.lock.R;
import com.belrevo.lock.SettingActivity;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.server.MainServer;

/**
 * Picks the lock channel: 通道一 (mode 0) or 通道二 (mode 1).
 */
public class ChannelDialog extends Dialog implements View.OnClickListener {
	SettingActivity activity;
	CheckBox oneBox;
	CheckBox twoBox;
	View oneView;
	View twoView;
	View okView;
	View cancelView;

	public ChannelDialog(SettingActivity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		// requestWindowFeature must be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel_dialog);
		bindViews();
		select(LTApplication.getInstance().getChannelMode(activity));
		// Makes the dialog as wide as the screen.
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(true);
	}

	private void bindViews() {
		oneView = findViewById(R.id.channel_one);
		twoView = findViewById(R.id.channel_two);
		oneBox = (CheckBox) findViewById(R.id.channel_one_checkbox);
		twoBox = (CheckBox) findViewById(R.id.channel_two_checkbox);
		okView = findViewById(R.id.ok);
		cancelView = findViewById(R.id.cancel);
		// The boxes get the listener as well, so a tap on a box also goes through select, which
		// sets both boxes and keeps exactly one of them checked.
		for (View v : new View[] { oneView, twoView, oneBox, twoBox, okView, cancelView })
			v.setOnClickListener(this);
	}

	private void select(int mode) {
		oneBox.setChecked(mode == 0);
		twoBox.setChecked(mode == 1);
	}

	public void onClick(View v) {
		if (v == oneView || v == oneBox) {
			select(0);
		} else if (v == twoView || v == twoBox) {
			select(1);
		} else if (v == okView) {
			LTApplication app = LTApplication.getInstance();
			// The mode is read from twoBox alone, so if neither box is checked it falls back to 0.
			int mode = twoBox.isChecked() ? 1 : 0;
			app.setChannelMode(mode);
			activity.refreshChannelText();
			if (app.isLightOn()) {
				activity.startService(new Intent(activity, MainServer.class).putExtra("LOCK", String.valueOf(mode)));
			}
			dismiss();
		} else if (v == cancelView) {
			dismiss();
		}
	}
}
