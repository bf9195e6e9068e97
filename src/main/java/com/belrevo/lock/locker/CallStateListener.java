/*
 * Pauses ProximityListener's toggle logic during calls by setting its shared static paused flag,
 * and clears the flag once the phone is idle again.
 */
package com.belrevo.lock.locker;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belrevo.lock.app.LTApplication;

/**
 * 手机通话状态监听器
 *
 */
public class CallStateListener extends PhoneStateListener {
    private LTApplication app = LTApplication.getInstance();

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Any other state value matches no case and leaves the flag as it is.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // 无电话活动
                try {
                    ProximityListener.paused = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Off-hook and ringing both set the pause, so readings during a call stop before any
            // mode logic runs.
            case TelephonyManager.CALL_STATE_OFFHOOK:
                try {
                    ProximityListener.paused = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                try {
                    ProximityListener.paused = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
