package com.belrevo.lock;

import android.view.View;

/**
 * Clears the later-enabled setting, asks SettingActivity to refresh its states, and then cancels
 * the activity's current dialog.
 */
class DisableSensorListener implements View.OnClickListener {
    final SettingActivity activity;

    DisableSensorListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.app.setLaterEnabled(false);
        activity.refreshState();
        activity.dialog.cancel();
    }
}
