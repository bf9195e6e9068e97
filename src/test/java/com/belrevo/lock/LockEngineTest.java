/*
 * Drives the proximity lock engine end to end. Setup adds a proximity sensor, grants device admin
 * and puts another app on top; each test then picks a model and options. The services started from
 * LoadingActivity are run from their recorded intents, and readings are pushed to the registered
 * listeners, with time advanced on both the wall clock and the main looper. Each test checks the
 * keyguard lock, the latest wake lock, vibration or the stopped services. After calibration the
 * app's light minimum and maximum equal the two values sent.
 */
package com.belrevo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.server.MainServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Job 5: a covered, then uncovered proximity sensor locks and wakes the screen. */
public class LockEngineTest extends AppTest {
    /**
     * Readings sent to the listeners: 0 while covered, 5 while uncovered.
     */
    static final int NEAR = 0, FAR = 5;
    Sensor sensor;

    @Before
    public void lightLockOn() {
        addSensor(Sensor.TYPE_PROXIMITY);
        sensor = sensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY);
        grantAdmin();
        app.setLaterEnabled(false);
        topApp("com.other.app");
        screen(true);
    }

    private SensorManager sensorManager() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    /** From the app's start: AutoLockService starts MainServer, whose listener learns the range. */
    private MainServer startEngine(int model) {
        // Options must be set before the services start. AutoLockService is run before MainServer
        // to match the order their intents are recorded. The readings NEAR, FAR, then FAR again a
        // second later let the listener learn the range before the test's own readings.
        app.setModel(model);
        app.setLightEnabled(true);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        runService(AutoLockService.class);
        MainServer server = runService(MainServer.class);
        read(NEAR);
        read(FAR);
        later(1000);
        read(FAR);
        return server;
    }

    private void read(int value) {
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {value}).build());
    }

    /** The engine reads the wall clock and posts to the main looper: both move on. */
    private static void later(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void screen(boolean on) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    private boolean locked() {
        // Lock state is read from KeyguardManager, which is what every lock assertion here checks.
        return ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    private boolean woken() {
        // True only if a wake lock was created and is still held.
        return ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld();
    }

    @Test
    public void coverLocksAndUncoverWakesInModelZero() {
        startEngine(0);
        assertEquals(FAR, app.getLightMax());
        assertEquals(NEAR, app.getLightMin());
        read(NEAR);
        assertTrue(locked());
        // The screen is marked off before the uncover, so the FAR reading is a case where a wake
        // can be seen.
        screen(false);
        later(100);
        read(FAR);
        assertTrue(woken());
    }

    @Test
    public void modelZeroWithTheDelayLocksOnlyWhenCoveredLongEnough() {
        // With a 1500 ms delay, a 1000 ms cover is too short and leaves the device unlocked, while
        // a 1500 ms cover locks it.
        app.setLaterEnabled(true);
        app.setLaterDelay(1500);
        startEngine(0);
        read(NEAR);
        later(1000);
        read(FAR);
        later(1000);
        assertFalse(locked());
        read(NEAR);
        later(1500);
        assertTrue(locked());
    }

    @Test
    public void modelsOneToThreeNeedCoverThenUncoverWithinEightSeconds() {
        startEngine(1);
        read(NEAR);
        // A cover held 8.1 s before the uncover falls outside the eight-second window; the 0.5 s
        // pair that follows is inside it and locks.
        later(8100);
        read(FAR);
        assertFalse(locked());
        read(NEAR);
        later(500);
        read(FAR);
        assertTrue(locked());
    }

    @Test
    public void modelTwoOnlyLocksAndThenStopsTheEngine() {
        startEngine(2);
        // In model 2 a cover and uncover with the screen off must not wake it; with the screen on
        // the same pair locks, and MainServer is the next service stopped.
        screen(false);
        read(NEAR);
        read(FAR);
        assertFalse(woken());
        screen(true);
        read(NEAR);
        read(FAR);
        assertTrue(locked());
        assertEquals(MainServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void modelThreeOnlyWakes() {
        startEngine(3);
        // In model 3 the pair does not lock while the screen is on, and wakes it once the screen
        // is off.
        read(NEAR);
        read(FAR);
        assertFalse(locked());
        screen(false);
        read(NEAR);
        read(FAR);
        assertTrue(woken());
    }

    @Test
    public void pocketModeKeepsTheScreenOffAfterItsWindow() {
        app.setLockTimeEnabled(true);
        // With lock time 1 enabled, an uncover 10.1 s after covering with the screen off brings no
        // wake; a later 2 s cover and uncover does wake it.
        app.setLockTime(1);
        startEngine(0);
        read(NEAR);
        screen(false);
        later(10100);
        read(FAR);
        assertFalse(woken());
        read(NEAR);
        later(2000);
        read(FAR);
        assertTrue(woken());
    }

    @Test
    public void callsPauseTheLock() {
        startEngine(0);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // While the call state is ringing a cover does not lock; once the state is idle, a fresh
        // uncover and cover locks.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        read(NEAR);
        assertFalse(locked());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        read(FAR);
        read(NEAR);
        assertTrue(locked());
    }

    @Test
    public void horizontalModeStandsStillWhileAnotherAppIsOnTop() {
        // The app on top is com.other.app, set in lightLockOn.
        app.setHorizontal(true);
        startEngine(0);
        read(NEAR);
        assertFalse(locked());
    }

    @Test
    public void anIgnoredAppOnTopKeepsTheLockStill() {
        // The asterisk pattern matches com.other.app, so the first cover does not lock; com.other
        // does not contain that text, so after the switch the cover locks.
        app.setIgnoredApps("*com.other.app*");
        app.setAppIgnored(true);
        startEngine(0);
        read(NEAR);
        assertFalse(locked());
        topApp("com.other");
        read(FAR);
        read(NEAR);
        assertTrue(locked());
    }

    @Test
    public void theSleepRangeStopsTheEngine() {
        atNoon(() -> {
            startEngine(0);
            // Inside atNoon the local time is around midday, so a range from 30 minutes before now
            // to 30 minutes after stays away from midnight.
            int now = com.belrevo.lock.util.AppUtils.getCurrentMinutes();
            app.setSleepStart(now - 30);
            app.setSleepFinish(now + 30);
            app.setSleepEnabled(true);
            read(NEAR);
            assertFalse(locked());
            assertEquals(MainServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        });
    }

    @Test
    public void vibratesWhenTheReminderIsOn() {
        app.setShock(true);
        startEngine(0);
        read(NEAR);
        assertTrue(locked());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void xiaomiRepeatsTheLockThroughAutoLockService() {
        // MANUFACTURER is swapped through reflection and set back in finally, so later tests see
        // the default value again.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            startEngine(0);
            // Services started during start-up are cleared, so the next started service is the one
            // the lock sends, with action xiao_mi.
            shadowOf(app).clearStartedServices();
            read(NEAR);
            Intent repeat = shadowOf(app).getNextStartedService();
            assertEquals("xiao_mi", repeat.getAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
        }
    }

    @Test
    public void withoutAdminNothingLocks() {
        startEngine(0);
        ((android.app.admin.DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .removeActiveAdmin(new ComponentName(app, com.belrevo.lock.receiver.LockScreenReceiver.class));
        // Admin was removed after the engine started, so this cover runs with no active admin and
        // must not lock.
        read(NEAR);
        assertFalse(locked());
    }
}
