/*
 * Starts MainActivity in a new task and then finishes the loading activity, so the loading
 * activity does not stay on the back stack.
 */
package com.belrevo.lock;

import android.content.Intent;

class LoadingToMainRunnable implements Runnable {
    final LoadingActivity activity;

    LoadingToMainRunnable(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
