/*
 * Fetches a value with AppUtils.fetchAppMoney and closes the progress dialog. It then posts either
 * a no-network toast or the WhyActiveDialog to the main looper.
 */
package com.belrevo.lock;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.belrevo.lock.util.AppUtils;

class NetworkCheckRunnable implements Runnable {
    final MainActivity activity;
    private final ProgressDialog dialog;

    NetworkCheckRunnable(MainActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final int value = AppUtils.fetchAppMoney();
        dialog.dismiss();
        // Only -1 leads to the toast. Every other value, zero included, opens the dialog.
        if (value == -1) {
            // The post is made through a Handler on the main looper, so the toast or dialog is
            // created on the UI thread whatever thread runs this.
            new Handler(Looper.getMainLooper()).post(new NoNetworkToastRunnable(
                    this));
        } else {
            new Handler(Looper.getMainLooper())
                    .post(new ShowDialogRunnable(this, value));
        }
    }
}
