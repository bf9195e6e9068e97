package com.belrevo.lock;

import android.view.View;
import android.widget.SeekBar;

/**
 * Turns the later setting on and saves a delay taken from the seek bar. It then closes
 * SettingActivity's current dialog.
 */
class EnableSensorListener implements View.OnClickListener {
    final SettingActivity activity;
    private final SeekBar seekBar;

    EnableSensorListener(SettingActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        // Integer division rounds down to a step of 500, so a progress of 1234 gives 1000 and 499
        // gives 0.
        final int value = seekBar.getProgress() / 500 * 500;
        activity.app.setLaterEnabled(true);
        activity.refreshState();
        activity.app.setLaterDelay(value);
        activity.dialog.cancel();
    }
}
