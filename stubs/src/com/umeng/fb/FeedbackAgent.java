/*
 * Stand-in for Umeng's feedback SDK, which no registry serves. It keeps what the user sends on the
 * device and has no reply server to sync with.
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Replies would come from the feedback server; the stand-in has none, so there is nothing to fetch. */
	public void sync() {
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(context, FeedbackActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
