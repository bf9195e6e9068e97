/*
 * Drives the lock app's background services, receivers and short-lived screens under Robolectric,
 * then checks the results through shadows of the application, sensors, keyguard, toasts and
 * process. Each test first sets stored flags such as admin, light, shake or sleep range through
 * the shared app and the helpers inherited from AppTest. It then starts a service or delivers an
 * intent, and advances the main looper's clock to reach delayed work. Started-service intents are
 * consumed as they are read, so a test clears the queue before the step whose output it checks.
 */
package com.belrevo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.PowerManager;

import com.belrevo.lock.receiver.BootCompletedReceiver;
import com.belrevo.lock.receiver.LockScreenReceiver;
import com.belrevo.lock.server.AccServer;
import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.server.MainServer;
import com.belrevo.lock.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Jobs 6 (shake listeners), 14, 27–30: the services, receivers and screens behind the lock. */
public class ServicesTest extends AppTest {

    /**
     * Takes started-service intents in order and drops those aimed at other classes. It returns
     * the action of the first intent whose component is type, giving "" for a null action so that
     * a start with no action stays distinct from null, which means no matching start was queued.
     * Because the queue is consumed, a later call sees only later starts.
     */
    private String nextServiceAction(Class<?> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
            if (i.getComponent().getClassName().equals(type.getName()))
                return i.getAction() == null ? "" : i.getAction();
        return null;
    }

    /**
     * Feeds two accelerometer readings on the x axis, first 0 and then x, with 80 ms of real time
     * before each. It then runs pending main-looper tasks so that work the listener posts to the
     * UI has finished before the test asserts.
     */
    private void shake(float x) throws InterruptedException {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float v : new float[] {0, x}) {
            Thread.sleep(80);
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {v, 0, 0}).build());
        }
        ShadowLooper.idleMainLooper();
    }

    private void screenOn() {
        // Marks the shadow PowerManager interactive, for code that only reacts while the screen is
        // on.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
    }

    @Test
    public void aStrongShakeTogglesTheLightLockAndRefreshesItsButton() throws Exception {
        addSensor(Sensor.TYPE_PROXIMITY);
        addSensor(Sensor.TYPE_ACCELEROMETER);
        grantAdmin();
        screenOn();
        SettingActivity s = settings();
        app.setShakeEnabled(true);
        // A reading of 1 leaves the light off while 30 turns it on, so the shake threshold lies
        // between the two; the open settings screen must also show its light button selected
        // without being reopened.
        shake(1);
        assertFalse(app.isLightOn());
        shake(30);
        assertTrue(app.isLightOn());
        assertTrue(s.findViewById(R.id.button_light).isSelected());
    }

    @Test
    public void accServerTogglesTheLightOnAShakeAndStopsWhenShakeIsOff() throws Exception {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        screenOn();
        app.setShakeEnabled(true);
        grantAdmin();
        // Start ids 1 and 2 stand for two separate commands delivered to the same created
        // instance.
        ServiceController<AccServer> server = Robolectric.buildService(AccServer.class).create().startCommand(0, 1);
        shake(40);
        assertTrue(app.isLightOn());

        app.setShakeEnabled(false);
        // With shake now off, the next command alone makes the server stop itself.
        server.startCommand(0, 2);
        assertTrue(shadowOf(server.get()).isStoppedBySelf());
    }

    @Test
    public void autoLockServiceStartsMainServerOnlyWithAdminAndLight() {
        Intent start = new Intent(app, AutoLockService.class).setAction("start_server");
        ServiceController<AutoLockService> service = Robolectric.buildService(AutoLockService.class, start).create().startCommand(0, 1);
        // With neither admin nor light, the first command stops MainServer instead of starting it.
        assertEquals(MainServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        grantAdmin();
        app.setLightEnabled(true);
        // Cleared so that only starts caused by the "jiance" command are seen; "" below means
        // MainServer was started with no action.
        shadowOf(app).clearStartedServices();
        service.withIntent(new Intent(start).setAction("jiance")).startCommand(0, 2);
        assertEquals("", nextServiceAction(MainServer.class));

        // Destroying the service queues a fresh start of itself with "start_server".
        service.destroy();
        assertEquals("start_server", nextServiceAction(AutoLockService.class));
    }

    @Test
    public void autoLockServiceChecksNoMoreOnceDestroyed() {
        grantAdmin();
        app.setLightEnabled(true);
        app.setAppIgnored(true);
        screenOn();
        ServiceController<AutoLockService> service = Robolectric.buildService(AutoLockService.class,
                new Intent().setAction("jiance")).create().startCommand(0, 1);
        service.destroy();
        shadowOf(app).clearStartedServices();
        // Two seconds of looper time pass after destroy, and no MainServer start may appear, so
        // the checks begun by "jiance" end with the service.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(null, nextServiceAction(MainServer.class));
    }

    @Test
    public void screenOffReachesAutoLockServiceThroughItsReceiver() {
        // Creating the service registers its receiver; a screen-off broadcast must come back as a
        // start of the service carrying that same action.
        Robolectric.buildService(AutoLockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_SCREEN_OFF, nextServiceAction(AutoLockService.class));
    }

    @Test
    public void sleepNoticesComeAtThePlannedMinutes() {
        // Minutes since midnight; the % 1440 wraps the range past midnight, e.g. now = 1439 gives
        // start 0 and finish 2.
        int now = AppUtils.getCurrentMinutes();
        app.setSleepStart((now + 1) % 1440);
        app.setSleepFinish((now + 3) % 1440);
        app.setSleepEnabled(true);
        ServiceController<AutoLockService> service = Robolectric.buildService(AutoLockService.class,
                new Intent().setAction("time_sleep")).create().startCommand(0, 1);
        // The start notice must not show within the first 50 s but must have shown by 65 s.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertFalse(ShadowToast.showedToast("开始休眠！"));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(ShadowToast.showedToast("开始休眠！"));

        // Start now+5 and finish now+1 wrap around midnight, so the current minute lies inside the
        // range; reaching the finish one minute on ends sleep and starts MainServer with no
        // action.
        app.setSleepStart((now + 5) % 1440);
        app.setSleepFinish((now + 1) % 1440);
        service.withIntent(new Intent().setAction("time_sleep")).startCommand(0, 2);
        shadowOf(app).clearStartedServices();
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
        assertTrue(ShadowToast.showedToast("停止休眠！"));
        assertEquals("", nextServiceAction(MainServer.class));
    }

    @Test
    public void xiaomiRepeatLocksUntilRemoved() {
        grantAdmin();
        app.setLightEnabled(true);
        ServiceController<AutoLockService> service = Robolectric.buildService(AutoLockService.class,
                new Intent().setAction("xiao_mi")).create().startCommand(0, 1);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The "xiao_mi" command locks the keyguard at once; the test unlocks it by hand, and after
        // "xiao_mi_remove" a further second must not lock it again.
        assertTrue(keyguard.isKeyguardLocked());
        shadowOf(keyguard).setKeyguardLocked(false);
        service.withIntent(new Intent().setAction("xiao_mi_remove")).startCommand(0, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(keyguard.isKeyguardLocked());
    }
    @Test
    public void bootStartsTheServiceOnlyWhenStartOnBootIsOn() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The start flag defaults to on, so boot starts AutoLockService with "start_server".
        new BootCompletedReceiver().onReceive(app, boot);
        assertEquals("start_server", nextServiceAction(AutoLockService.class));

        // With start off, the receiver kills its own process and queues no service start.
        app.setStart(false);
        new BootCompletedReceiver().onReceive(app, boot);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(null, nextServiceAction(AutoLockService.class));
    }

    @Test
    public void adminEnabledTurnsTheLightOnAndDisabledStopsTheLock() throws Exception {
        grantAdmin();
        LockScreenReceiver receiver = new LockScreenReceiver();
        // Enabling admin turns the light on and starts MainServer with no action.
        receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertTrue(app.isLightOn());
        assertEquals("", nextServiceAction(MainServer.class));

        app.setShakeEnabled(true);
        // Disabling admin also clears the shake switch and stops MainServer.
        receiver.onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
        assertFalse(app.isShakeEnabled());
        assertEquals(MainServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The platform accepts a device-admin receiver only when its manifest entry carries the
        // "android.app.device_admin" meta-data.
        assertNotNull(app.getPackageManager().getReceiverInfo(new ComponentName(app, LockScreenReceiver.class),
                android.content.pm.PackageManager.GET_META_DATA).metaData.get("android.app.device_admin"));
    }

    @Test
    public void screenOnActivityGoesToFullBrightnessAndClosesAfterASecond() {
        ScrenOnActivity screen = Robolectric.buildActivity(ScrenOnActivity.class).setup().get();
        // The window is set to full brightness, 1f, and the activity finishes at 1000 ms, not
        // before 900 ms.
        assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertFalse(screen.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCrashIsWrittenDownAndTheUserToldBeforeTheProcessEnds() throws Exception {
        // The replacement manager permits every check except exit, which throws. That keeps the
        // crash handler's exit from ending the test JVM, and the previous manager is put back in
        // finally. join waits at most ten seconds.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            crashing.join(10000);
        } finally {
            System.setSecurityManager(previous);
        }
        // The handler must leave exactly one file under crashlog in external storage, holding the
        // exception message, then show its toast and kill the process.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "crashlog").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath())).contains("boom"));
        assertTrue(ShadowToast.showedToast("很抱歉，程序出现异常，即将退出。"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
