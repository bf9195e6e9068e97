package com.belrevo.lock;

import android.view.View;

import com.belrevo.lock.view.window.MessageDialog;

/**
 * Cancels the one MessageDialog passed in at construction rather than the activity's shared dialog
 * field. It suits dialogs that this field does not hold.
 */
class DialogDismissListener implements View.OnClickListener {
    final SettingActivity activity;
    private final MessageDialog dialog;

    DialogDismissListener(SettingActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
