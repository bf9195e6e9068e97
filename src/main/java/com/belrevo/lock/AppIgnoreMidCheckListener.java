/*
 * Toggles all apps in AppIgnoreListActivity at once. Every app is set to the inverse of the mid
 * checkbox's checked state, and then the grid redraws.
 */
package com.belrevo.lock;

import android.view.View;

import com.belrevo.lock.bean.AppInfo;
import com.belrevo.lock.view.window.CheckBox;

class AppIgnoreMidCheckListener implements View.OnClickListener {
    final AppIgnoreListActivity activity;

    AppIgnoreMidCheckListener(AppIgnoreListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.appList == null) { // the apps still load
            return;
        }
        CheckBox cb = (CheckBox) v;
        // The same value goes to the box's selected state and to every app, so the box and the
        // rows agree.
        boolean choose = !cb.isChecked();
        cb.setSelected(choose);
        for (AppInfo item : activity.appList) {
            item.checked = choose;
        }
        // Makes the adapter rebind visible rows so their checkboxes follow the new flags.
        activity.adapter.notifyDataSetChanged();
    }
}
