/*
 * Splash screen that, on creation, starts an update check through PushPlugin with an 86400000 ms
 * (one day) interval. It fetches channel info only when the network is available, hands itself to
 * LoadingToMainRunnable after 1500 ms, and starts AutoLockService with the action "start_server".
 */
package com.belrevo.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alvirel.plugin.PushPlugin;
import com.belrevo.lock.async.ChannelInfoTask;
import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        new PushPlugin(this, 86400000).CheckUpdate(this);
        if (AppUtils.isNetworkAvailable(this)) {
            new ChannelInfoTask().execute("");
        }
        new Handler().postDelayed(new LoadingToMainRunnable(this), 1500);
        Intent intent = new Intent(LoadingActivity.this, AutoLockService.class);
        intent.setAction("start_server");
        startService(intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Analytics session calls paired with onPause below.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
}
