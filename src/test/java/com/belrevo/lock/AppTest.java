package com.belrevo.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;

import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.locker.ProximityListener;
import com.belrevo.lock.receiver.LockScreenReceiver;
import com.belrevo.lock.util.LockUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Shared set-up: a fresh app per test, as a new process would have it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LTApplication app;

    @Before
    public void freshProcess() {
        app = LTApplication.getInstance();
        ReflectionHelpers.setStaticField(LockUtils.class, "policyManager", null);
        LockUtils.cancelMode = false;
        ProximityListener.paused = false;
    }

    protected void addSensor(int type) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
    }

    protected void grantAdmin() {
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, LockScreenReceiver.class));
    }

    /** The settings screen as MainActivity hosts it. */
    protected SettingActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Runs the service that the app last asked for, as Android would, with its intent. */
    protected <T extends Service> T runService(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(type.getName()))
                return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

}
