/*
 * Main-thread toast on the owner's dialog activity, saying the server failed and asking the user
 * to try again later.
 */
package com.belrevo.lock.view.window;

import android.widget.Toast;

class ServerErrorToastTask implements Runnable {
    final CheckActivationRunnable owner;

    ServerErrorToastTask(CheckActivationRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.whyActiveDialog.activity, "服务器异常，请稍后再试",
                Toast.LENGTH_SHORT).show();
    }
}
