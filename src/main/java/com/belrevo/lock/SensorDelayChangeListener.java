package com.belrevo.lock;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Live label for the sensor delay seek bar. It shows in seconds how long the sensor must be
 * covered.
 */
class SensorDelayChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SettingActivity activity;
    private final TextView textView;

    SensorDelayChangeListener(SettingActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Progress set by code leaves the text alone, and only drags by the user update it.
        if (fromUser) {
            // Rounds down to 500 the same way EnableSensorListener does, so a progress of 1234
            // becomes 1000 and shows as "1.0" seconds.
            textView.setText(String.format("需要遮挡传感器%.1f秒以上",
                    progress / 500 * 500 / 1000.0));
        }
    }
}
