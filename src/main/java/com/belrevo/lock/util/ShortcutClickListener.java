/*
 * Handles the shortcut prompt built in AppUtils.showShortcutDialog. Button 0 broadcasts a launcher
 * install request for LoadingActivity with duplicates turned off. Every button press then sets the
 * "dj" flag to "NEW", which makes AppUtils.createShortcut stop showing its dialog.
 */
package com.belrevo.lock.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belrevo.lock.LoadingActivity;
import com.belrevo.lock.R;
import com.belrevo.lock.view.window.InputDialog;

import java.util.ArrayList;

class ShortcutClickListener implements InputDialog.ButtonResultListener {
    private final InputDialog dialog;
    private final Activity activity;

    ShortcutClickListener(InputDialog dialog, Activity a) {
        this.dialog = dialog;
        this.activity = a;
    }

    @Override
    public void onClick(ArrayList<String> edittextTexts, ArrayList<Boolean> checkboxChecks, ArrayList<Integer> spinnerSelects, int buttonId) {
        // The dialog closes first, whatever the button. The preference below is written even on
        // cancel, so the prompt is not repeated.
        dialog.dismiss();
        if (buttonId == 0) {
            boolean bDup = false;
            Intent sender = new Intent();
            Intent launcherIntent = new Intent(activity, LoadingActivity.class);
            sender.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
            sender.putExtra("duplicate", bDup);
            sender.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher2));
            sender.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
            sender.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            activity.sendBroadcast(sender);
        }
        final SharedPreferences sp = activity.getSharedPreferences("dj", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("EXTRA_SHORTCUT_NAME", "NEW");
        // commit writes synchronously, so the flag is stored before any later createShortcut call
        // reads it.
        editor.commit();
    }
}
