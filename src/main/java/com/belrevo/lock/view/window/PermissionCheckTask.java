/*
 * Runs off the main thread and reads the IMEI. With an IMEI it registers the user with the IMEI
 * and IMSI, then posts the opening of the pay page; without one it posts a toast. Every step that
 * touches the UI goes through a Handler on the main looper, and the progress dialog is dismissed
 * on both paths.
 */
package com.belrevo.lock.view.window;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.alvirel.plugin.CommunUrl;
import com.belrevo.lock.util.AppUtils;

/**
 * The pay button's work: registers the device, then opens the pay page for it.
 */
class PermissionCheckTask implements Runnable {
    final WhyActiveDialog whyActiveDialog;
    private final ProgressDialog progressDialog;

    PermissionCheckTask(WhyActiveDialog whyActiveDialog, ProgressDialog progressDialog) {
        this.whyActiveDialog = whyActiveDialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        final String IMEI = CommunUrl.GetIMEI(whyActiveDialog.activity);
        Handler main = new Handler(Looper.getMainLooper());
        if (IMEI.equals("")) {
            main.post(new ImeiImsiBlockedToastTask(whyActiveDialog));
        } else {
            // registerUser is called before the page-opening post, so the pay page opens only
            // after it returns.
            AppUtils.registerUser(whyActiveDialog.activity, IMEI, CommunUrl.GetIMSI(whyActiveDialog.activity));
            main.post(new Runnable() {
                @Override
                public void run() {
                    GuideDialog.openUrl(whyActiveDialog.activity, "http://api.example/index.php/pay/index.html?appid="
                            + CommunUrl.APP_ID + "&imei=" + IMEI);
                }
            });
        }
        // Posted last on both paths, so the dialog closes after the toast or the page request
        // already queued ahead of it.
        main.post(new DismissDialogTask(this, progressDialog));
    }
}
