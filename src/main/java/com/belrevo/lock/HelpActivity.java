/*
 * Shows the static help layout; the activity does nothing beyond inflating it.
 */
package com.belrevo.lock;

import android.app.Activity;
import android.os.Bundle;

public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
