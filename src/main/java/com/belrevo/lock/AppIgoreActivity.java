/*
 * Lets the user tick installed apps to ignore and saves the choice as a star-delimited package
 * list. onCreate reads the saved list and starts LoadAppsTask, which builds appList off the UI
 * thread, marks the apps already in the list, and then binds the grid adapter. Each cell's
 * checkbox click flips the matching AppInfo.checked flag. The confirm button writes every checked
 * package back through LTApplication, and any button finishes the activity.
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

public class AppIgoreActivity extends BaseActivity {
    
    private GridView      gridView;
    private CheckBox      midCheckBox;
    private LTApplication app;
    ArrayList<AppInfo>    appList;
    /**
     * Saved list in the form "*pkgA*pkgB*", as built in onClick.
     */
    private String        ignoreList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = LTApplication.getInstance();
        ignoreList = app.getIgnoredApps();
        setContentView(R.layout.activity_app_igore);
        gridView = (GridView) findViewById(R.id.activity_app_igore_grid);
        // The task returns null; only its side effect of filling appList matters.
        new LoadAppsTask().execute(new String[]{""});
        midCheckBox = (CheckBox) findViewById(R.id.activity_app_igore_mid_cb);
        midCheckBox.setOnClickListener(new AppIgnoreSelectAllListener(this));
    }
    
    /**
     * Stays null until LoadAppsTask finishes.
     */
    AppAdapter adapter;
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_app_igore_back:
                // Back leaves the saved list untouched and sets the app-ignored flag to false.
                app.setAppIgnored(false);
                break;
            case R.id.activity_app_igore_confire:
                // Example: with com.a and com.b checked, sb becomes "*com.a*com.b*"; with none
                // checked, it is just "*". The stars on both sides let queryInstalledApps match
                // whole names only.
                StringBuilder sb = new StringBuilder();
                sb.append("*");
                // While the apps still load, the saved list stays.
                if (appList != null) {
                    for (AppInfo info : appList) {
                        if (info.checked) {
                            sb.append(info.packageName).append("*");
                        }
                    }
                    app.setIgnoredApps(sb.toString());
                }
                app.setAppIgnored(true);
                app.setHorizontal(false);
                break;
            default:
                break;
        }
        finish();
    }
    
    /**
     * Runs on the background thread, because loading the label of every installed package can be
     * slow.
     */
    private ArrayList<AppInfo> queryInstalledApps() {
        ArrayList<AppInfo> list = new ArrayList<AppInfo>();
        List<PackageInfo> packages = getPackageManager()
                .getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            AppInfo tmpInfo = new AppInfo();
            tmpInfo.appName = packageInfo.applicationInfo.loadLabel(
                    getPackageManager()).toString();
            tmpInfo.packageName = packageInfo.packageName;
            tmpInfo.appInfo = packageInfo.applicationInfo;
            tmpInfo.processName = packageInfo.packageName;
            // Wrapping the name in stars stops "com.a" from matching inside "*com.ab*".
            if (ignoreList.contains("*" + tmpInfo.processName + "*")) {
                tmpInfo.checked = true;
            } else {
                tmpInfo.checked = false;
            }
            list.add(tmpInfo);
        }
        return list;
    }
    
    /**
     * Raw AsyncTask: doInBackground runs on a worker thread, and onPostExecute runs afterwards on
     * the UI thread.
     */
    private class LoadAppsTask extends AsyncTask {
        
        @Override
        protected Object doInBackground(Object... params) {
            return loadApps((String[]) params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            bindAdapter((String) result);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(app, "加载中。。。", Toast.LENGTH_SHORT).show();
        }
        
        protected String loadApps(String... params) {
            appList = queryInstalledApps();
            return null;
        }
        
        protected void bindAdapter(String result) {
            // The adapter is created only after appList is set, so getCount reached through this
            // path sees a filled list.
            adapter = new AppAdapter();
            if (gridView != null) {
                gridView.setAdapter(adapter);
            }
        }
    }
    
    class AppAdapter extends BaseAdapter {
        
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
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_app_igore, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.item_app_igore_image);
                holder.name = (TextView) convertView
                        .findViewById(R.id.item_app_igore_tv);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.item_app_igore_cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppInfo info = appList.get(position);
            // Icons are loaded from the package manager on the UI thread at each bind.
            holder.icon.setImageDrawable(info.appInfo
                    .loadIcon(getPackageManager()));
            holder.name.setText(info.appName);
            holder.checkBox.setPosition(position);
            holder.checkBox.setOnClickListener(new AppClickListener(position));
            // The view's selection mirrors the model flag, so a recycled cell does not keep the
            // previous app's state.
            holder.checkBox.setSelected(info.checked);
            return convertView;
        }
        
        class ViewHolder {
            ImageView icon;
            TextView  name;
            CheckBox  checkBox;
        }
    }
    
    /**
     * Flips the checked flag of the app at its position and mirrors the new value on the clicked
     * view; for example, checked true becomes false and the view is deselected.
     */
    private class AppClickListener implements View.OnClickListener {
        
        int position;
        
        public AppClickListener(int pos) {
            position = pos;
        }
        
        @Override
        public void onClick(View v) {
            boolean selected = false;
            if (appList.get(position).checked) {
                selected = false;
            } else {
                selected = true;
            }
            v.setSelected(selected);
            appList.get(position).checked = selected;
        }
    }
    
    /**
     * Copies a compound button's checked state into the app at its position.
     */
    private class AppCheckedListener implements CompoundButton.OnCheckedChangeListener {
        int position;
        
        public AppCheckedListener(int pos) {
            position = pos;
        }
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            appList.get(position).checked = isChecked;
        }
        
    }
    
}
