/*
 * Closes the progress dialog it was given; PermissionCheckTask posts it to the main looper once
 * its background work has ended.
 */
package com.belrevo.lock.view.window;

import android.app.ProgressDialog;

class DismissDialogTask implements Runnable {
    final Runnable owner;
    private final ProgressDialog dialog;

    DismissDialogTask(Runnable owner, ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
