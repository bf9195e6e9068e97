/*
 * Shows a short toast saying the network cannot be reached. It uses the MainActivity context
 * reached through the owning NetworkCheckRunnable.
 */
package com.belrevo.lock;

import android.widget.Toast;

class NoNetworkToastRunnable implements Runnable {
    final NetworkCheckRunnable owner;

    NoNetworkToastRunnable(NetworkCheckRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.activity.context, "无法连接网络",
                Toast.LENGTH_SHORT).show();
    }
}
