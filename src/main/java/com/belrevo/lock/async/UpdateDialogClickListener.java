/*
 * Handles the two buttons of the update dialog built by UpdateDialogTask. Index 0 ("更新") opens the
 * download address, either directly or only after the app market opens. Index 1 ("下次再说") only
 * closes the dialog. Case 0 has no break, so opening a link always falls through and cancels the
 * dialog as well.
 */
package com.belrevo.lock.async;

import com.belrevo.lock.bean.UpdateInfo;
import com.belrevo.lock.util.LockUtils;
import com.belrevo.lock.view.window.InputDialog;

import java.util.ArrayList;

class UpdateDialogClickListener implements InputDialog.ButtonResultListener {
    /**
     * Kept so the listener can use the task's context when opening links.
     */
    final UpdateDialogTask task;
    private final UpdateInfo updateInfo;
    private final InputDialog dialog;

    UpdateDialogClickListener(UpdateDialogTask task, UpdateInfo update, InputDialog dialog) {
        this.task = task;
        this.updateInfo = update;
        this.dialog = dialog;
    }

    public void onClick(ArrayList<String> strings, ArrayList<Boolean> booleans, ArrayList<Integer> integers, int which) {
        switch (which) {
            case 0:
                // A soft_type of "0" opens soft_file directly. Any other type opens it only when
                // openAppMarket returns true.
                if ("0".equals(this.updateInfo.getSoft_type())) {
                    LockUtils.openUrl(this.task.context, this.updateInfo.getSoft_file());
                } else if (LockUtils.openAppMarket(this.task.context)) {
                    LockUtils.openUrl(this.task.context, this.updateInfo.getSoft_file());
                }
            // Reached both from button 1 and by falling through from button 0.
            case 1:
                this.dialog.cancel();
            default:
        }
    }
}
