package com.belrevo.lock;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Live label for the sleep seek bar, updated only while the user drags.
 */
class SleepTimeChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SettingActivity activity;
    private final TextView textView;

    SleepTimeChangeListener(SettingActivity activity, TextView textView) {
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
        if (fromUser) {
            // The label shows progress plus five minutes, so 0 reads 5 and 10 reads 15.
            textView.setText(String.format("暗屏%d分钟后休眠", progress + 5));
        }
    }
}
