package com.belrevo.lock;

import android.view.View;

/**
 * Forwards every click to runWithProgress on the MainActivity it was built with.
 */
class MainButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.runWithProgress();
    }
}
