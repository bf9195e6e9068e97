/*
 * Hosts a single settings tab by embedding SettingActivity's window in contentContainer through
 * the ActivityGroup's local activity manager. onCreate binds views, selects the tab, and may show
 * the guide and MIUI permission dialogs. Each onResume decides whether the ad bar shows and sets
 * the shared LockUtils.cancelMode flag to match. The back key opens an exit dialog instead of
 * finishing.
 */
package com.belrevo.lock;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvirel.plugin.CommunUrl;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.async.ChannelInfoTask;
import com.belrevo.lock.util.AppUtils;
import com.belrevo.lock.util.LockUtils;
import com.belrevo.lock.util.LogUtils;
import com.belrevo.lock.view.window.GuideDialog;
import com.belrevo.lock.view.window.MiuiPermissionDialog;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends ActivityGroup {
    private static final String TAG         = MainActivity.class
                                                    .getSimpleName();
    
    private LinearLayout        contentContainer;
    private TextView            topLightTab;
    
    private static final String TAB_SETTING = "setting";
    private static final String TAB_APP     = "app";
    
    /**
     * Starts empty, so the first switchTab always builds the view; later calls with the same tab
     * do nothing.
     */
    private String              currentTab  = "";
    private View                adBar;
    Context                     context;
    private LTApplication       app;
    
    /* 创建窗口所用的布局参数 */
    private LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
    
    /**
     * 24*60*60*1000 = 86400000 ms, one day.
     */
    public int                  checkInterval = 24 * 60 * 60 * 1000;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        app = LTApplication.getInstance();
        bindViews();
        setupListeners();
        onClick(topLightTab);
        if (app.isFirstTip()) {
            GuideDialog gd = new GuideDialog(this, R.style.Theme_UMDialog);
            gd.show();
        }
        // The AppUtils call runs first on every create; the dialog shows only when it returns true
        // and the app reports MIUI.
        if (AppUtils.openMiuiPermissionEditor(this) && app.isMIUI()) {
            MiuiPermissionDialog mpd = new MiuiPermissionDialog(this,
                    R.style.Theme_UMDialog);
            mpd.show();
        }
    }
    
    /** 是否禁用广告条 */
    private void checkSingleExit() {
        // When CommunUrl reports single-exit, the ad bar is hidden and cancelMode is set.
        if (CommunUrl.isSingleExit(this)) {
            hideAd();
        }
    }
    
    private void bindViews() {
        contentContainer = (LinearLayout) findViewById(R.id.main_tab_context);
        topLightTab = (TextView) findViewById(R.id.main_tab_top_light);
        adBar = findViewById(R.id.button1);
    }
    
    /**
     * Only the top-light tab id is handled; any other id is ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_top_light:
                setTabSelected(topLightTab, true);
                switchTab(TAB_SETTING, SettingActivity.class);
                break;
        }
    }
    
    private void setupListeners() {
    }
    
    /**
     * The old content is removed first because the decor view can have only one parent. The local
     * activity manager keys the embedded activity by tabName.
     */
    private void switchTab(String tabName, Class<?> activity) {
        if (!tabName.equals(currentTab)) {
            contentContainer.removeAllViews();
            final Intent intent = new Intent(context, activity);
            Window window = getLocalActivityManager().startActivity(tabName,
                    intent);
            View view = window.getDecorView();
            contentContainer.addView(view, contentParams);
            currentTab = tabName;
            if (activity.equals(SettingActivity.class)) {
                // The no_ad button lives in SettingActivity's layout, so its listener can only be
                // attached after that window's view exists.
                view.findViewById(R.id.no_ad).setOnClickListener(
                        new MainButtonClickListener(this));
            }
        }
    }
    
    private void setTabSelected(TextView tabView, boolean selected) {
        Resources res = context.getResources();
        if (selected) {
            // Colours are stored as string resources and parsed, so each must be in a form
            // Color.parseColor accepts, such as #RRGGBB.
            tabView.setBackgroundColor(Color.parseColor(res
                    .getString(R.color.main_tab_background_selected)));
            tabView.setTextColor(Color.parseColor(res
                    .getString(R.color.main_tab_text_selected)));
        } else {
            tabView.setBackgroundColor(Color.parseColor(res
                    .getString(R.color.main_tab_background_unselected)));
            tabView.setTextColor(Color.parseColor(res
                    .getString(R.color.main_tab_text_unselected)));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs before checkSingleExit, so single-exit can still hide a bar that updateAdVisibility
        // just showed.
        updateAdVisibility();
        checkSingleExit();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    private void updateAdVisibility() {
        // Example: network up, channel loaded and channel name not in the ignored list shows the
        // bar and clears cancelMode. Otherwise the bar is hidden, cancelMode is set, and the
        // settings tab is reselected, which does nothing if it is already current.
        boolean isConn = AppUtils.isNetworkAvailable(context)
                && ChannelInfoTask.channelLoaded;
        boolean isExits = app.containsIgnoredApp(AppUtils.getMetaDataString(
                context, "UMENG_CHANNEL"));
        LogUtils.Log2.debug(TAG, isConn + " " + isExits);
        if (!isConn || isExits) {
            onClick(topLightTab);
            hideAd();
            LockUtils.cancelMode = true;
        } else {
            adBar.setVisibility(View.VISIBLE);
            LockUtils.cancelMode = false;
        }
    }
    
    /**
     * Public so other code can hide the bar; cancelMode is set together with the visibility.
     */
    public void hideAd() {
        LockUtils.cancelMode = true;
        adBar.setVisibility(View.GONE);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LockUtils.showExitDialog(this);
            // Returning true consumes the back key, so the activity is not finished here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Shows a progress dialog on the UI thread, then passes it and this activity to
     * NetworkCheckRunnable on a new thread.
     */
    final void runWithProgress() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.show();
        new Thread(new NetworkCheckRunnable(this, dialog)).start();
    }
}
