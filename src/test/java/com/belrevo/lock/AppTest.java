/*
 * Base for the app's Robolectric tests. Before each test it resets static state held by app and
 * library classes, marks external storage mounted, registers a home launcher and puts this app on
 * top of the task list. Subclasses then use the helpers to shape the device (sensors, admin,
 * installed version, top app), reach the settings screen, run services the app started, and drive
 * the main looper. Static fields can outlive a single test, so each one reset here would otherwise
 * carry over into the next.
 */
package com.belrevo.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.hardware.SensorManager;

import com.alvirel.plugin.CommunUrl;
import com.alvirel.plugin.ImageLoader;
import com.alvirel.score.DownloadService;
import com.belrevo.lock.app.LTApplication;
import com.belrevo.lock.locker.ProximityListener;
import com.belrevo.lock.receiver.LockScreenReceiver;
import com.belrevo.lock.util.LockUtils;

import java.util.Collections;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Shared set-up: a fresh app per test, as a new process would have it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set in freshProcess from LTApplication.getInstance(); subclasses read and change the app's
     * settings through it.
     */
    protected LTApplication app;

    @Before
    public void freshProcess() {
        app = LTApplication.getInstance();
        // Clears the policyManager static so LockUtils does not keep a value obtained in an
        // earlier test.
        ReflectionHelpers.setStaticField(LockUtils.class, "policyManager", null);
        LockUtils.cancelMode = false;
        com.belrevo.lock.async.ChannelInfoTask.channelLoaded = false;
        ProximityListener.paused = false;
        // The storage state is set to mounted before ROOT is pointed at a folder on external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CommunUrl.ROOT = Environment.getExternalStorageDirectory() + "/alvirel";
        ImageLoader.mImageLoader = null;
        // The download service's lists and its thread field are emptied so downloads from an
        // earlier test are not seen.
        DownloadService.downloadList.clear();
        DownloadService.refreshViews.clear();
        DownloadService.thread = null;
        // A resolve entry for MAIN with category HOME makes com.launcher the resolved home app, so
        // code that looks up the launcher finds a package.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // Every test starts with this app's own package on top; LockEngineTest moves another app
        // there.
        topApp(app.getPackageName());
    }

    /** The device's task list, with the given app on top. */
    protected void topApp(String pkg) {
        // Replaces the whole task list with one task whose base and top activity are pkg followed
        // by .Main.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.baseActivity = top.topActivity = new ComponentName(pkg, pkg + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
    }

    protected void installedVersion(String version) {
        // Overwrites versionName in the package manager's mutable package info, so code reading
        // this package's info sees the given version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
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
        // Assumes the activity MainActivity hosts through its LocalActivityManager is
        // SettingActivity after one idle; the cast throws otherwise.
        return (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Runs the service that the app last asked for, as Android would, with its intent. */
    protected <T extends Service> T runService(Class<T> type) {
        Intent intent;
        // Pops started-service intents in the order they were recorded, and each intent for
        // another class is consumed and lost. When one service starts another, fetch them in that
        // order. The match is created and given one start command with flags 0 and start id 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(type.getName()))
                return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Lets the main looper and the app's own threads run until the condition holds. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 50 ms sleep plus a looper idle, about 10 seconds in all; the
        // condition is checked before each round and once more at the end.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /** The view under root whose text is the given one. */
    protected static android.view.View withText(android.view.View root, String text) {
        // Pre-order search: root is tested before its children and the first match wins; an empty
        // string matches any TextView, EditText included, whose text is empty.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString()))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Runs the body with the local time about noon, far from midnight's wrap-around. */
    protected static void atNoon(Runnable body) {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The offset is 12 minus the current UTC hour. For example, 03:40 UTC gives +09:00 and a
        // local 12:40, while 23:10 UTC gives -11:00 and 12:10. Minutes are unchanged, so local
        // time falls between 12:00 and 12:59.
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - utcHour)));
        try {
            body.run();
        } finally {
            // The previous default zone is restored even when body throws, so later tests see the
            // usual zone.
            java.util.TimeZone.setDefault(zone);
        }
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

}
