/*
 * Tapping a grid row in AppIgnoreListActivity flips that app's checked flag. The new value is then
 * mirrored on the row's selected state and on its checkbox.
 */
package com.belrevo.lock;

import android.view.View;
import android.widget.AdapterView;

class AppIgnoreItemClickListener implements AdapterView.OnItemClickListener {
    final AppIgnoreListActivity activity;

    AppIgnoreItemClickListener(AppIgnoreListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tag is the ViewHolder that AppListAdapter.getView sets on every row, so the cast
        // holds for rows it creates.
        AppIgnoreListActivity.AppListAdapter.ViewHolder holder = (AppIgnoreListActivity.AppListAdapter.ViewHolder) view
                .getTag();
        boolean ischeck = !activity.appList.get(position).checked;
        view.setSelected(ischeck);
        holder.checkBox.setChecked(ischeck);
        activity.appList.get(position).checked = ischeck;
    }
}
