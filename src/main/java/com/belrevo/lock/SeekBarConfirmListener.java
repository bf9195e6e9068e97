package com.belrevo.lock;

import android.view.View;
import android.widget.SeekBar;

import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.view.window.MessageDialog;

/**
 * Saves the seek bar's raw progress as the shake-adjust value through the LTApplication singleton.
 * It then cancels the MessageDialog given at construction.
 */
class SeekBarConfirmListener implements View.OnClickListener {
    final SettingActivity activity;
    private final SeekBar seekBar;
    private final MessageDialog dialog;

    SeekBarConfirmListener(SettingActivity activity, SeekBar seekBar,
            MessageDialog dialog) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final int progress = seekBar.getProgress();
        final LTApplication app = LTApplication.getInstance();
        app.setShakeAdjust(progress);
        // This closes the dialog passed in, not activity.dialog.
        dialog.cancel();
    }
}
