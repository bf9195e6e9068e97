package com.belrevo.lock;

import com.belrevo.lock.view.window.WhyActiveDialog;

/**
 * Posted by NetworkCheckRunnable to the main looper. It builds and shows a WhyActiveDialog for the
 * fetched value using the Dialog style.
 */
class ShowDialogRunnable implements Runnable {
    final NetworkCheckRunnable owner;
    private final int value;

    ShowDialogRunnable(NetworkCheckRunnable owner, int value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public void run() {
        WhyActiveDialog dialog = new WhyActiveDialog(
                owner.activity, value, R.style.Dialog);
        dialog.show();
    }
}
