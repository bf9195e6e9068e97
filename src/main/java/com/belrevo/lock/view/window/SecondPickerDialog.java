/*
 * Lets the user pick a lock time as two digits, tens and ones, each cycled through 0–9 by a pair
 * of arrow views, with the title showing the combined number times ten plus a seconds suffix. The
 * dialog starts from the application's stored lock time. Ok stores tens*10+ones and enables the
 * lock time. Every dismissal syncs statusImage's selected state with whether the lock time is
 * enabled.
 */
package com.belrevo.lock.view.window;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevo.lock.R;
import com.belrevo.lock.SettingActivity;
import com.belrevo.lock.app.LTApplication;

public class SecondPickerDialog extends Dialog implements
		View.OnClickListener {
	ImageView secondUpView;
	ImageView secondDownView;
	ImageView nextSecondUpView;
	ImageView nextSecondDownView;
	TextView secondView;
	TextView nextSecondView;
	TextView cancelView;
	TextView okView;
	TextView titleView;
	int tens;
	int ones;
	ImageView statusImage;
	SettingActivity activity;

	public SecondPickerDialog(SettingActivity activity, ImageView statusImage,
			int theme) {
		super(activity, theme);
		this.statusImage = statusImage;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pazkage_dialog);
		this.activity = activity;
		bindViews();
		loadTime();
		refresh();
		getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Splits the stored value into digits: 23 gives tens 2 and ones 3, and a title of 230 with the
	 * seconds suffix.
	 */
	private void loadTime() {
		int time = LTApplication.getInstance().getLockTime();
		tens = time / 10;
		ones = time % 10;
	}

	public void refresh() {
		// Zero is never shown or saved, because a 00 pair is forced to 01. Lowering ones from 01
		// therefore snaps straight back to 01, and the smallest stored time is 1, shown as 10
		// seconds.
		if (tens == 0 && ones == 0) {
			ones = 1;
		}
		secondView.setText(tens + "");
		nextSecondView.setText(ones + "");
		titleView.setText((tens * 10 + ones) * 10 + "秒");

	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title);
		okView = (TextView) findViewById(R.id.ok);
		okView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);

		secondUpView = (ImageView) findViewById(R.id.second_up);
		secondUpView.setOnClickListener(this);
		secondDownView = (ImageView) findViewById(R.id.second_down);
		secondDownView.setOnClickListener(this);
		nextSecondUpView = (ImageView) findViewById(R.id.next_second_up);
		nextSecondUpView.setOnClickListener(this);
		nextSecondDownView = (ImageView) findViewById(R.id.next_second_down);
		nextSecondDownView.setOnClickListener(this);

		secondView = (TextView) findViewById(R.id.second);
		nextSecondView = (TextView) findViewById(R.id.next_second);
	}

	public void onClick(View v) {
		if (v.equals(okView)) {
			LTApplication application = LTApplication.getInstance();
			application.setLockTimeEnabled(true);
			application.setLockTime((tens * 10) + ones);
			dismiss();
		} else if (v.equals(cancelView)) {
			dismiss();
		} else if (v.equals(secondUpView)) {
			// The up views decrement and the down views increment. Each digit wraps, so 0 minus
			// one gives 9 and 9 plus one gives 0.
			tens -= 1;
			if (tens < 0) {
				tens = 9;
			} else if (tens > 9) {
				tens = 0;
			}
			refresh();
		} else if (v.equals(secondDownView)) {
			tens += 1;
			if (tens < 0) {
				tens = 9;
			} else if (tens > 9) {
				tens = 0;
			}
			refresh();
		} else if (v.equals(nextSecondUpView)) {
			ones -= 1;
			if (ones < 0) {
				ones = 9;
			} else if (ones > 9) {
				ones = 0;
			}
			refresh();
		} else if (v.equals(nextSecondDownView)) {
			ones += 1;
			if (ones < 0) {
				ones = 9;
			} else if (ones > 9) {
				ones = 0;
			}
			refresh();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Runs on every close, so after cancel the image reflects whatever enabled state was
		// stored before.
		if (LTApplication.getInstance().isLockTimeEnabled()) {
			statusImage.setSelected(true);
		} else {
			statusImage.setSelected(false);
		}
	}

}
