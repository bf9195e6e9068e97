/*
 * Exercises each control of the settings screen through clicks and the dialogs they open. It then
 * checks the settings read back through the shared app, the selected state of the screen's buttons
 * and the intents sent to MainServer and AutoLockService. Switches gated by hardware are tried
 * first without the sensor, which gives the unsupported toast, and then with sensors added and
 * admin granted. Two tests go below the screen: one uses the dialog widgets directly and one calls
 * LockUtils.isInTimeRange for sleep ranges across midnight.
 */
package com.belrevo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.server.MainServer;
import com.belrevo.lock.view.window.ChannelDialog;
import com.belrevo.lock.view.window.MessageDialog;
import com.belrevo.lock.view.window.SecondPickerDialog;
import com.belrevo.lock.view.window.ShortcutDialog;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 6–16 and 25, each run from the settings screen as MainActivity hosts it. */
public class SettingsTest extends AppTest {

    /**
     * Looks in the most recently shown dialog, so each lookup must follow the click that opened
     * that dialog.
     */
    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Same draining scan as in the services test, but it returns the whole intent so that actions
     * and extras can be checked; null when no matching start is queued.
     */
    private Intent nextService(Class<?> type) {
        Application a = app;
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null;)
            if (i.getComponent().getClassName().equals(type.getName()))
                return i;
        return null;
    }

    @Test
    public void lightSwitchNeedsTheSensorAsksForAdminAndRunsMainServer() {
        SettingActivity s = settings();
        // Without a proximity sensor the switch only shows the unsupported toast and leaves the
        // light off.
        s.findViewById(R.id.button_light).performClick();
        assertEquals("您的手机硬件不支持此功能", ShadowToast.getTextOfLatestToast());
        assertFalse(app.isLightOn());

        addSensor(Sensor.TYPE_PROXIMITY);
        shadowOf(app).clearStartedServices();
        // With the sensor present, the click asks for device admin and starts MainServer; once
        // admin is granted, refreshState shows the light as on.
        s.findViewById(R.id.button_light).performClick();
        assertEquals("android.app.action.ADD_DEVICE_ADMIN", shadowOf(s).getNextStartedActivity().getAction());

        assertEquals(MainServer.class.getName(), nextService(MainServer.class).getComponent().getClassName());
        grantAdmin();
        s.refreshState();
        assertTrue(app.isLightOn());
        assertTrue(s.findViewById(R.id.button_light).isSelected());

        // A second click turns the light off and stops MainServer.
        s.findViewById(R.id.button_light).performClick();
        assertFalse(app.isLightOn());
        assertEquals(MainServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shakeSwitchNeedsBothSensorsAndStoresTheSensitivity() {
        SettingActivity s = settings();
        addSensor(Sensor.TYPE_PROXIMITY);
        // The proximity sensor alone is not enough for shake; the accelerometer is needed too.
        s.findViewById(R.id.button_vibrator).performClick();
        assertEquals("您的手机硬件不支持此功能", ShadowToast.getTextOfLatestToast());

        addSensor(Sensor.TYPE_ACCELEROMETER);
        grantAdmin();
        s.findViewById(R.id.button_vibrator).performClick();
        assertTrue(app.isShakeEnabled());
        ((SeekBar) dialogView(R.id.seekbar_shack)).setProgress(30);
        // In this dialog, the adjust_cancle button is the one that keeps the seek bar value, here
        // 30.
        dialogView(R.id.adjust_cancle).performClick();
        assertEquals(30, app.getShakeAdjust());
        assertTrue(s.findViewById(R.id.button_vibrator).isSelected());
    }

    @Test
    public void vibrateReminderToggles() {
        SettingActivity s = settings();
        s.findViewById(R.id.button_vibrator_remind).performClick();
        assertTrue(app.isShockEnabled());
        assertTrue(s.findViewById(R.id.button_vibrator_remind).isSelected());
        s.findViewById(R.id.button_vibrator_remind).performClick();
        assertFalse(app.isShockEnabled());
    }

    @Test
    public void modelSelectStoresOnConfirmOnly() {
        SettingActivity s = settings();
        s.findViewById(R.id.layout_model_select).performClick();
        dialogView(R.id.adjust_model_select_layout_three).performClick();
        // Picking the third option and then adjust_cancle leaves the model at 0.
        dialogView(R.id.adjust_cancle).performClick();
        assertEquals(0, app.getModel());

        s.findViewById(R.id.layout_model_select).performClick();
        // On reopening, the stored model 0 shows as option one selected; confirming option three
        // stores 2, counting from zero, updates the subtitle and dismisses the dialog.
        assertTrue(dialogView(R.id.adjust_model_select_image_one).isSelected());
        dialogView(R.id.adjust_model_select_layout_three).performClick();
        assertFalse(dialogView(R.id.adjust_model_select_image_one).isSelected());
        dialogView(R.id.adjust_confim).performClick();
        assertEquals(2, app.getModel());
        assertEquals("遮挡移开，只黑屏", ((TextView) s.findViewById(R.id.model_tv_name_small)).getText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void channelSelectStoresTheModeAndHandsItToMainServer() {
        addSensor(Sensor.TYPE_PROXIMITY);
        grantAdmin();
        app.setLightEnabled(true);
        SettingActivity s = settings();
        assertEquals("通道一", ((TextView) s.findViewById(R.id.channel_tv_name_small)).getText());
        s.findViewById(R.id.layout_channel_select).performClick();
        ChannelDialog d = (ChannelDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.channel_two).performClick();
        // Cleared so that the MainServer start read below is the one caused by ok, which passes
        // the new mode as the string extra "LOCK", here "1".
        shadowOf(app).clearStartedServices();
        d.findViewById(R.id.ok).performClick();
        assertEquals(1, app.getChannelMode(app));
        assertEquals("通道二", ((TextView) s.findViewById(R.id.channel_tv_name_small)).getText());
        assertEquals("1", nextService(MainServer.class).getStringExtra("LOCK"));
    }

    @Test
    public void delayDialogRoundsToHalfSecondsAndSwitchesTheDelay() {
        SettingActivity s = settings();
        // The delay starts enabled; the first click turns it off and the second opens the dialog.
        assertTrue(s.findViewById(R.id.button_later).isSelected());
        s.findViewById(R.id.button_later).performClick();
        assertFalse(app.isLaterEnabled());
        s.findViewById(R.id.button_later).performClick();
        SeekBar bar = (SeekBar) dialogView(R.id.seekbar_later);
        // Progress 1730 ms is stored as a half-second step, 1500, and saving turns the delay back
        // on.
        bar.setProgress(1730);
        dialogView(R.id.adjust_cancle).performClick();
        assertEquals(1500, app.getLaterDelay());
        assertTrue(app.isLaterEnabled());
        assertTrue(s.findViewById(R.id.button_later).isSelected());

        s.findViewById(R.id.layout_later).performClick();
        // Reopening through the row shows the stored 1.5 s; in this dialog adjust_confim turns the
        // delay off.
        assertEquals("需要遮挡传感器1.5秒以上", ((TextView) dialogView(R.id.setting_adjust_tv_title)).getText());
        dialogView(R.id.adjust_confim).performClick();
        assertFalse(app.isLaterEnabled());
        assertFalse(s.findViewById(R.id.button_later).isSelected());
    }

    @Test
    public void pocketPickerStoresItsTwoDigits() {
        SettingActivity s = settings();
        s.findViewById(R.id.button_package).performClick();
        SecondPickerDialog d = (SecondPickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("10秒", ((TextView) d.findViewById(R.id.title)).getText());
        // Each down button changes one digit of the shown seconds, taking the title from "10秒" to
        // "120秒"; ok stores 12, the shown seconds divided by ten, and turns the pocket lock on.
        d.findViewById(R.id.second_down).performClick();
        d.findViewById(R.id.next_second_down).performClick();
        assertEquals("120秒", ((TextView) d.findViewById(R.id.title)).getText());
        d.findViewById(R.id.ok).performClick();
        assertEquals(12, app.getLockTime());
        assertTrue(app.isLockTimeEnabled());
        assertTrue(s.findViewById(R.id.button_package).isSelected());

        s.findViewById(R.id.button_package).performClick();
        assertFalse(app.isLockTimeEnabled());
    }

    @Test
    public void sleepRangeIsStoredShownAndHandedToTheService() {
        SettingActivity s = settings();
        s.findViewById(R.id.layout_sleep_mode).performClick();
        TextView digits = (TextView) dialogView(R.id.numberPicker_start_hour).findViewById(net.simonvt.numberpicker.R.id.np__numberpicker_input);
        // The picker's digits must not share the dialog background colour, or they would not be
        // seen.
        assertNotEquals(app.getResources().getColor(R.color.dialog_bg), digits.getCurrentTextColor());
        ((NumberPicker) dialogView(R.id.numberPicker_start_hour)).setValue(23);
        ((NumberPicker) dialogView(R.id.numberPicker_start_min)).setValue(15);
        ((NumberPicker) dialogView(R.id.numberPicker_end_hour)).setValue(6);
        ((NumberPicker) dialogView(R.id.numberPicker_end_min)).setValue(45);
        // Cleared so the AutoLockService start checked below comes from saving the range.
        shadowOf(app).clearStartedServices();
        dialogView(R.id.adjust_cancle).performClick();
        // 23:15 is stored as 23 × 60 + 15 = 1395 minutes and 06:45 as 405; the range crosses
        // midnight.
        assertEquals(1395, app.getSleepStart());
        assertEquals(405, app.getSleepFinish());
        assertTrue(app.isSleepEnabled());
        assertEquals("23:15-06:45时段,光感暂停", ((TextView) s.findViewById(R.id.horizontal_tv_name_small)).getText());
        assertEquals("time_sleep", nextService(AutoLockService.class).getAction());

        s.findViewById(R.id.button_sleep_mode).performClick();
        assertFalse(app.isSleepEnabled());
        assertFalse(s.findViewById(R.id.button_sleep_mode).isSelected());
    }

    @Test
    public void powerSaveSwitchesAndStoresTheMinutes() {
        SettingActivity s = settings();
        // The first click turns power save on and opens its dialog; progress is stored as minutes,
        // here 10.
        s.findViewById(R.id.button_power_save).performClick();
        assertTrue(app.isStopEnabled());
        assertEquals("暗屏10分钟后休眠", ((TextView) dialogView(R.id.setting_adjust_tv_title)).getText());
        ((SeekBar) dialogView(R.id.seekbar_later)).setProgress(10);
        dialogView(R.id.adjust_cancle).performClick();
        assertEquals(10, app.getStopTime());
        s.findViewById(R.id.button_power_save).performClick();
        assertFalse(app.isStopEnabled());
    }

    @Test
    public void startOnBootToggles() {
        SettingActivity s = settings();
        assertTrue(s.findViewById(R.id.button_start).isSelected());
        s.findViewById(R.id.button_start).performClick();
        assertFalse(app.isStartEnabled());
        // The switch is kept under "start" in the "lock" preferences, read here with a default of
        // true.
        assertFalse(app.getSharedPreferences("lock", 0).getBoolean("start", true));
    }

    @Test
    public void ignoredAppsAreSelectedAndStored() {
        SettingActivity s = settings();
        s.findViewById(R.id.button_app_igore).performClick();
        assertTrue(app.isAppIgnored());
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(AppIgoreActivity.class.getName(), open.getComponent().getClassName());

        AppIgoreActivity ignore = Robolectric.buildActivity(AppIgoreActivity.class, open).setup().get();
        // idle, from AppTest, runs pending work so the app list is filled before rows are clicked.
        idle();
        ignore.findViewById(R.id.item_app_igore_cb).performClick();
        assertTrue(ignore.findViewById(R.id.item_app_igore_cb).isSelected());
        ignore.findViewById(R.id.activity_app_igore_confire).performClick();
        // Each chosen package is stored between asterisks, here only the app's own package.
        assertEquals("*" + app.getPackageName() + "*", app.getIgnoredApps());
        assertTrue(ignore.isFinishing());

        AppIgnoreListActivity variant = Robolectric.buildActivity(AppIgnoreListActivity.class).setup().get();
        idle();
        // Toggling mid_cb twice leaves nothing chosen and stores a lone "*"; toggling it once
        // below chooses the single listed app.
        variant.findViewById(R.id.activity_app_igore_mid_cb).performClick();
        variant.findViewById(R.id.activity_app_igore_mid_cb).performClick();
        variant.findViewById(R.id.activity_app_igore_confire).performClick();
        assertEquals("*", app.getIgnoredApps());
        variant = Robolectric.buildActivity(AppIgnoreListActivity.class).setup().get();
        idle();
        variant.findViewById(R.id.activity_app_igore_mid_cb).performClick();
        variant.findViewById(R.id.activity_app_igore_confire).performClick();
        assertEquals("*" + app.getPackageName() + "*", app.getIgnoredApps());
    }

    @Test
    public void theIgnoreScreensShowTheSavedListExactlyAndKeepItWhileLoading() {
        // One package name is a prefix of the other, and only the longer is saved, so a row must
        // match a whole stored entry, not part of one.
        for (String pkg : new String[] {"com.example.note", "com.example.notes"}) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        app.setIgnoredApps("*com.example.notes*");
        AppIgoreActivity ignore = Robolectric.buildActivity(AppIgoreActivity.class).setup().get();
        idle();
        ignore.findViewById(R.id.activity_app_igore_confire).performClick();
        assertEquals("*com.example.notes*", app.getIgnoredApps());
        AppIgnoreListActivity variant = Robolectric.buildActivity(AppIgnoreListActivity.class).setup().get();
        idle();
        for (int i = 0; i < variant.appList.size(); i++) {
            boolean listed = variant.appList.get(i).packageName.equals("com.example.notes");
            assertEquals(listed, variant.appList.get(i).checked);
            View row = variant.adapter.getView(i, null, null);
            assertEquals(listed, row.findViewById(R.id.item_app_igore_cb).isSelected());
        }

        // Loading tasks never run from here on, so both screens are confirmed before their lists
        // load; the saved list must survive unchanged.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ignore = Robolectric.buildActivity(AppIgoreActivity.class).setup().get();
        ignore.findViewById(R.id.activity_app_igore_mid_cb).performClick();
        ignore.findViewById(R.id.activity_app_igore_confire).performClick();
        variant = Robolectric.buildActivity(AppIgnoreListActivity.class).setup().get();
        variant.findViewById(R.id.activity_app_igore_mid_cb).performClick();
        variant.findViewById(R.id.activity_app_igore_confire).performClick();
        assertEquals("*com.example.notes*", app.getIgnoredApps());
    }

    @Test
    public void dialogInputsAndPickersReadBackWhatTheyShow() {
        com.belrevo.lock.view.window.InputDialog dialog = new com.belrevo.lock.view.window.InputDialog(app);
        dialog.addInput("5");
        assertEquals("5", dialog.getEditTexts().get(0).getText().toString());
        com.belrevo.lock.view.window.NumberPicker2 picker = new com.belrevo.lock.view.window.NumberPicker2(app);
        // setRange after setRangeDisplayed makes the picker show plain numbers, so value 30 reads
        // "30".
        picker.setRangeDisplayed(1, 2, new String[] {"一", "二"});
        picker.setRange(0, 59);
        picker.setValue(30);
        assertEquals("30", picker.getText());
    }

    @Test
    public void horizontalAndLandscapeModesExcludeEachOther() {
        SettingActivity s = settings();
        s.findViewById(R.id.button_hengping).performClick();
        assertTrue(app.isHengPing());
        shadowOf(app).clearStartedServices();
        // Turning horizontal on clears hengping and sends "jiance" to AutoLockService, and turning
        // app ignore on clears horizontal in turn.
        s.findViewById(R.id.button_horizontal).performClick();
        assertTrue(app.isHorizontal());
        assertFalse(app.isHengPing());
        assertFalse(s.findViewById(R.id.button_hengping).isSelected());
        assertEquals("jiance", nextService(AutoLockService.class).getAction());

        s.findViewById(R.id.button_app_igore).performClick();
        assertTrue(app.isAppIgnored());
        assertFalse(app.isHorizontal());
    }

    @Test
    public void shortcutPromptIsAskedOnce() {
        // The first open of settings shows the shortcut prompt, and ok broadcasts the launcher's
        // install-shortcut intent.
        settings();
        ShortcutDialog prompt = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ShortcutDialog)
                prompt = (ShortcutDialog) d;
        prompt.findViewById(R.id.ok).performClick();
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Dialog records are reset, so a second open is judged only by what it shows itself: no
        // prompt this time.
        ShadowDialog.reset();
        settings();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ShortcutDialog);
    }

    @Test
    public void sleepRangeRuleHandlesMidnight() {
        atNoon(() -> {
            int now = com.belrevo.lock.util.AppUtils.getCurrentMinutes();
            app.setSleepEnabled(true);
            // start < finish covers only the minutes between, so now−5..now+5 holds and
            // now+5..now+10 does not. start > finish wraps midnight, so now−5..now−10 and
            // now+10..now+5 hold while now+5..now−5 does not. An empty range, start = finish,
            // never holds, and nothing holds while sleep is off.
            assertTrue(inRange(now - 5, now + 5));
            assertFalse(inRange(now + 5, now + 10));
            assertTrue(inRange(now - 5, now - 10));
            assertTrue(inRange(now + 10, now + 5));
            assertFalse(inRange(now + 5, now - 5));
            assertFalse(inRange(now, now));
            app.setSleepEnabled(false);
            assertFalse(inRange(now - 5, now + 5));
        });
    }

    /**
     * Stores the range and then asks LockUtils, which reads the stored values.
     */
    private boolean inRange(int start, int finish) {
        app.setSleepStart(start);
        app.setSleepFinish(finish);
        return com.belrevo.lock.util.LockUtils.isInTimeRange();
    }
}
