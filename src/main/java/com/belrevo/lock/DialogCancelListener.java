package com.belrevo.lock;

import android.view.View;

/**
 * Cancels whichever dialog the SettingActivity's shared dialog field holds when the click happens.
 */
class DialogCancelListener implements View.OnClickListener {
    final SettingActivity activity;

    DialogCancelListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.cancel();
    }
}
