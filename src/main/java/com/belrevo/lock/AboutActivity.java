/*
 * Shows the about layout, with a version line made of "版本 " followed by
 * AppUtils.getAppVersionName.
 */
package com.belrevo.lock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.belrevo.lock.util.AppUtils;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lt_about);
		((TextView) findViewById(R.id.about_version)).setText("版本 " + AppUtils.getAppVersionName());
	}
}
