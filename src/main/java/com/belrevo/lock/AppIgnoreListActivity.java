/*
 * Lets the user pick which installed apps belong in an ignore list kept by LTApplication. onCreate
 * reads the saved list, which is a string of package names joined by asterisks, and starts
 * LoadAppsTask. That task fills appList off the main thread and then binds AppListAdapter to the
 * grid. Taps on a row, on a row checkbox or on the mid checkbox change the checked flags in
 * appList, which this class shares with the separate listener classes. Confirm joins the checked
 * names back into a string and saves it, and back or confirm closes the screen.
 */
package com.belrevo.lock;

import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.bean.AppInfo;
import com.belrevo.lock.view.window.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * 忽略列表的应用
 * 
 * 
 */
public class AppIgnoreListActivity extends BaseActivity {
    private LTApplication app;
    private String ignoreList;
    private GridView gridView;
    /**
     * Stays null until LoadAppsTask has run. It is package-private so the outside listeners can
     * read and change each item's checked flag.
     */
    ArrayList<AppInfo> appList;
    private CheckBox midCheckBox;
    /**
     * Created in bindAdapter. The mid checkbox listener calls notifyDataSetChanged on it to redraw
     * every row.
     */
    AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = LTApplication.getInstance();
        // Read once here. loadInstalledApps later matches each package name against this string.
        ignoreList = app.getIgnoredApps();
        setContentView(R.layout.activity_app_igore);
        gridView = (GridView) findViewById(R.id.activity_app_igore_grid);
        // Loading starts before the listeners are attached. The mid checkbox listener returns
        // early while appList is null, and the grid has no rows to tap until the adapter is bound.
        new LoadAppsTask().execute("");
        midCheckBox = (CheckBox) findViewById(R.id.activity_app_igore_mid_cb);
        midCheckBox.setOnClickListener(new AppIgnoreMidCheckListener(this));
        gridView.setOnItemClickListener(new AppIgnoreItemClickListener(this));
    }

    /**
     * Back clears the ignored flag, and confirm saves the list and sets the flags. Every id,
     * listed or not, ends in finish().
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_app_igore_back:
            app.setAppIgnored(false);
            break;
        case R.id.activity_app_igore_confire:
            // Starts with "*" and adds "name*" for each checked app. With a.b and c.d checked the
            // result is "*a.b*c.d*", so every name sits between two asterisks. With none checked
            // it stays "*".
            StringBuilder builder = new StringBuilder("*");
            // While the apps still load, the saved list stays.
            if (appList != null) {
                for (AppInfo info : appList) {
                    if (info.checked) {
                        builder.append(info.packageName).append("*");
                    }
                }
                app.setIgnoredApps(builder.toString());
            }
            // These two flags are set even when appList is still null and the old list is kept.
            app.setAppIgnored(true);
            app.setHorizontal(false);

            break;
        }
        finish();
    }

    private class LoadAppsTask extends AsyncTask<String, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(app, "加载中。。。", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Runs on a worker thread. loadApps assigns appList directly and always returns null.
            return loadApps(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread after doInBackground, so the adapter is only created once
            // appList is filled.
            bindAdapter((String) result);
        }

        protected String loadApps(String... params) {
            appList = loadInstalledApps();
            return null;
        }

        protected void bindAdapter(String result) {
            adapter = new AppListAdapter();
            if (gridView != null) {
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Builds one AppInfo per installed package, asking getInstalledPackages for no extra flags.
     * processName is just the package name again.
     */
    private ArrayList<AppInfo> loadInstalledApps() {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        List<PackageInfo> pkgs = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pkgs.size(); ++i) {
            PackageInfo pi = pkgs.get(i);
            AppInfo item = new AppInfo();
            item.appName = pi.applicationInfo.loadLabel(getPackageManager())
                    .toString();
            item.packageName = pi.packageName;
            item.appInfo = pi.applicationInfo;
            item.processName = pi.packageName;
            // An app is checked when its package name stands between two '*' in the saved string.
            item.checked = ignoreList.contains("*" + item.processName + "*");
            list.add(item);
        }
        return list;
    }

    /**
     * Reads appList directly, so it must not be built before loading ends. Positions double as
     * item ids.
     */
    public class AppListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            // A fresh row is inflated and its child views are cached in a ViewHolder tag. A
            // recycled row reuses that tag, which AppIgnoreItemClickListener also reads.
            if (convertView == null) {
                view = getLayoutInflater()
                        .inflate(R.layout.item_app_igore, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) view
                        .findViewById(R.id.item_app_igore_image);
                viewHolder.name = (TextView) view
                        .findViewById(R.id.item_app_igore_tv);
                viewHolder.checkBox = (CheckBox) view
                        .findViewById(R.id.item_app_igore_cb);
                // Each new row gets its own listener. The row's position travels on the checkbox
                // through setPosition rather than inside the listener.
                viewHolder.checkBox
                        .setOnClickListener(new ItemCheckBoxClickListener());
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            AppInfo info = appList.get(position);
            viewHolder.icon.setImageDrawable(info.appInfo
                    .loadIcon(getPackageManager()));
            viewHolder.name.setText(info.appName);
            // Set on every bind, because a recycled row can now show a different app.
            viewHolder.checkBox.setPosition(position);
            // The checkbox and the row's selected state both follow the model flag, so scrolling
            // never shows a stale choice.
            viewHolder.checkBox.setChecked(info.checked);
            view.setSelected(info.checked);
            return view;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            CheckBox checkBox;
        }
    }

    /**
     * Reads the position that getView stored on the CheckBox and writes the inverse of the box's
     * checked state into that app's flag. The position field only keeps the last value read.
     */
    private class ItemCheckBoxClickListener implements View.OnClickListener {
        int position;

        public ItemCheckBoxClickListener() {
        }

        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            boolean choose = !checkBox.isChecked();
            checkBox.setSelected(choose);
            position = checkBox.getPosition();
            appList.get(position).checked = choose;
        }
    }

    private class ItemCheckedChangeListener implements
            CompoundButton.OnCheckedChangeListener {
        int position;

        public ItemCheckedChangeListener(int pos) {
            position = pos;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            appList.get(position).checked = isChecked;
        }
    }
}
