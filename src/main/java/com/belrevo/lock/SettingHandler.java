/*
 * Handles SettingActivity's light-changed message on the handler's thread. The light button is
 * switched on only when the light setting is on, a proximity sensor exists and device admin is
 * granted. Otherwise it asks for admin or shows a toast that the hardware lacks support.
 */
package com.belrevo.lock;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.app.LTApplication;

class SettingHandler extends Handler {
    final SettingActivity activity;

    SettingHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case AppConstants.MSG_LIGHT_CHANGED:
            // The state is read from the singleton at handling time, not from the message.
            if (LTApplication.getInstance().isLightOn()) {
                if (activity.hasProximitySensor()) {
                    if (activity.app.checkDeviceAdmin()) {
                        activity.lightButton.setSelected(true);
                    } else {
                        // Without device admin the button is left as it is, and only the request
                        // is made.
                        activity.requestDeviceAdmin();
                    }
                } else {
                    Toast.makeText(activity.context, "您的手机硬件不支持此功能",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // When the light setting is off, the button is simply deselected with no further
                // checks.
                activity.lightButton.setSelected(false);
            }
            break;
        }
    }
}
