/*
 * Work posted to the main thread: shows the activation-success toast on the owning dialog's
 * activity and asks that activity to hide its ads.
 */
package com.belrevo.lock.view.window;

import android.widget.Toast;

class ActivateSuccessTask implements Runnable {
    final CheckActivationRunnable owner;

    ActivateSuccessTask(CheckActivationRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.whyActiveDialog.activity, "激活成功，广告已去除",
                Toast.LENGTH_SHORT).show();
        owner.whyActiveDialog.activity.hideAd();
    }
}
