/*
 * Select-all toggle for AppIgoreActivity. It sets every app's checked flag to the inverse of the
 * box's checked state and refreshes that activity's adapter.
 */
package com.belrevo.lock;

import android.view.View;

import com.belrevo.lock.bean.AppInfo;
import com.belrevo.lock.view.window.CheckBox;

class AppIgnoreSelectAllListener implements View.OnClickListener {
    final AppIgoreActivity activity;

    AppIgnoreSelectAllListener(AppIgoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.appList == null) { // the apps still load
            return;
        }
        final boolean selected = !((CheckBox) v).isChecked();
        // The selected state of the box carries the new value shown to the user.
        v.setSelected(selected);
        for (AppInfo item : activity.appList) {
            item.checked = selected;
        }
        // Rebinds the rows so each checkbox shows its new flag.
        activity.adapter.notifyDataSetChanged();
    }
}
