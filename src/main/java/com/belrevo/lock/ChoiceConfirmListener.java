/*
 * Handles the buttons of SettingActivity's update dialog. Button 0 opens the update file link, and
 * button 1 just closes the dialog.
 */
package com.belrevo.lock;

import com.belrevo.lock.bean.UpdateInfo;
import com.belrevo.lock.util.LockUtils;
import com.belrevo.lock.view.window.InputDialog;

import java.util.ArrayList;

class ChoiceConfirmListener implements InputDialog.ButtonResultListener {
    final SettingActivity activity;
    private final UpdateInfo info;
    private final InputDialog dialog;

    ChoiceConfirmListener(SettingActivity activity, UpdateInfo info,
            InputDialog dialog) {
        this.activity = activity;
        this.info = info;
        this.dialog = dialog;
    }

    @Override
    public void onClick(ArrayList<String> contents, ArrayList<Boolean> flags,
            ArrayList<Integer> selectes, int btnId) {
        switch (btnId) {
        case 0:
            // A soft_type of "0" opens soft_file straight away. Any other type opens it only when
            // openAppMarket returns true.
            if ("0".equals(info.getSoft_type())) {
                LockUtils.openUrl(activity.context, info.getSoft_file());
            } else {
                if (LockUtils.openAppMarket(activity.context)) {
                    LockUtils.openUrl(activity.context, info.getSoft_file());
                }
            }
        // Case 0 has no break, so after opening the link it falls through and cancels the dialog.
        // Any other button id does nothing.
        case 1:
            dialog.cancel();
            break;
        }
    }
}
