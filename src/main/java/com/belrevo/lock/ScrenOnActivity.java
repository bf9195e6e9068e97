/*
 * Briefly shows a screen-on layout at full brightness and then closes. onCreate sets the
 * brightness to 255 through BrightnessUtils. Each onResume queues a message, and CloseHandler
 * answers it one second later by finishing the activity.
 */
package com.belrevo.lock;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrevo.lock.util.BrightnessUtils;
import com.umeng.analytics.MobclickAgent;

public class ScrenOnActivity extends Activity {
    
    private Activity     activity;
    
    private Handler      handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.lt_screenon);
        // Created on the main thread, so handleMessage runs on the UI thread, where finish is
        // called.
        handler = new CloseHandler();
        // 255 is the top of the system brightness range of 0 to 255.
        BrightnessUtils.setBrightness(activity, 255);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Each resume queues another delayed message; whichever arrives first finishes the
        // activity.
        handler.sendEmptyMessageDelayed(0, 1000);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * These flags let the window show over the lock screen, dismiss the keyguard, turn the screen
     * on and keep it on.
     */
    private void keepScreenOn() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    /**
     * Writes the system brightness setting, then notifies observers of that URI so they see the
     * change; writing system settings needs the WRITE_SETTINGS permission.
     */
    private void setBrightness(int brightness) {
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = Settings.System
                .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS,
                brightness);
        resolver.notifyChange(uri, null);
    }
    
    private class CloseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            activity.finish();
        }
    }
    
    /**
     * Auto brightness is turned off first, or it would override the value written here. Setting
     * screenBrightness to 1f brightens this window at once, and the system setting keeps the level
     * afterwards. Any exception, such as a missing permission, only shows a toast.
     */
    private void setMaxBrightness() {
        if (BrightnessUtils.isAutoBrightness(activity)) {
            BrightnessUtils.disableAutoBrightness(activity);
        }
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = 1f;
            activity.getWindow().setAttributes(lp);
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255);
        } catch (Exception e) {
            Toast.makeText(activity, "无法改变亮度", Toast.LENGTH_SHORT).show();
        }
    }
}
