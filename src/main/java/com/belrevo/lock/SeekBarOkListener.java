package com.belrevo.lock;

import android.view.View;
import android.widget.SeekBar;

/**
 * Saves the seek bar's progress as the stop time, then cancels SettingActivity's shared dialog.
 */
class SeekBarOkListener implements View.OnClickListener {
    final SettingActivity activity;
    private final SeekBar seekBar;

    SeekBarOkListener(SettingActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        // Unlike the sensor delay, the value is stored unchanged with no rounding.
        final int progress = seekBar.getProgress();
        activity.app.setStopTime(progress);
        activity.dialog.cancel();
    }
}
