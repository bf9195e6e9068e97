/*
 * Main-thread toast saying the phone id could not be read and asking the user to allow reading the
 * phone state; it can be built from a CheckActivationRunnable or directly from the dialog.
 */
package com.belrevo.lock.view.window;

import android.widget.Toast;

class ImeiImsiBlockedToastTask implements Runnable {
    final WhyActiveDialog whyActiveDialog;

    ImeiImsiBlockedToastTask(CheckActivationRunnable owner) {
        this(owner.whyActiveDialog);
    }

    ImeiImsiBlockedToastTask(WhyActiveDialog whyActiveDialog) {
        this.whyActiveDialog = whyActiveDialog;
    }

    @Override
    public void run() {
        Toast.makeText(whyActiveDialog.activity, "无法获取手机识别码，请允许读取手机状态",
                Toast.LENGTH_SHORT).show();
    }
}
