/*
 * Checks the launch path. LoadingActivity starts AutoLockService with "start_server" and, after
 * 1.5 s, opens MainActivity and finishes. MainActivity hosts SettingActivity through its
 * LocalActivityManager and shows a guide until it is skipped, plus a permission dialog when a
 * permission-editor activity resolves. Unlike the other tests, it uses the Robolectric application
 * directly.
 */
package com.belrevo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.view.window.GuideDialog;
import com.belrevo.lock.view.window.MiuiPermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Jobs 1 and 2: the splash hands over to the main screen, which hosts the settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loadingStartsTheServiceAndOpensMainAfterItsDelay() {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AutoLockService.class.getName(), service.getComponent().getClassName());
        assertEquals("start_server", service.getAction());

        // At 1400 ms the splash is still open; by 1500 ms it has started MainActivity and is
        // finishing.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertFalse(loading.get().isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(loading.get().isFinishing());
    }

    @Test
    public void mainHostsTheSettingsAndShowsTheGuideUntilSkipped() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof SettingActivity);
        GuideDialog guide = (GuideDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());

        guide.findViewById(R.id.skip).performClick();
        assertFalse(guide.isShowing());
        // After a reset, only the second MainActivity's dialogs count, and the guide skipped
        // before must not come back.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof GuideDialog);
    }

    @Test
    public void mainOffersTheMiuiPermissionEditorWhereItExists() {
        // Registering a resolve info makes the explicit editor intent resolve to an activity; ok
        // in the dialog must then launch it and dismiss the dialog.
        Intent editor = new Intent("miui.intent.action.APP_PERM_EDITOR").setClassName("com.android.settings",
                "com.miui.securitycenter.permission.AppPermissionsEditor");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.miui.securitycenter.permission.AppPermissionsEditor";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(editor, info);
        Robolectric.buildActivity(MainActivity.class).setup();
        MiuiPermissionDialog miui = (MiuiPermissionDialog) ShadowDialog.getLatestDialog();
        miui.findViewById(R.id.ok).performClick();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(miui.isShowing());
    }
}
