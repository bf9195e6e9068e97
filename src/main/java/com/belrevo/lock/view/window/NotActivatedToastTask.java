/*
 * Main-thread toast on the owner's dialog activity, saying the app is not activated and asking the
 * user to pay first.
 */
package com.belrevo.lock.view.window;

import android.widget.Toast;

class NotActivatedToastTask implements Runnable {
    final CheckActivationRunnable owner;

    NotActivatedToastTask(CheckActivationRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.whyActiveDialog.activity, "未激活，请先付款",
                Toast.LENGTH_SHORT).show();
    }
}
