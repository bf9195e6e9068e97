/*
 * Drives the app under Robolectric through its channel list, ad bar, update check and ad-removal
 * payment, and checks views, dialogs, toasts, notifications and started intents through the
 * shadows. Tests that need answers call StandIn.start(), and the failure tests call StandIn.stop()
 * or offline(). fromTheStart runs LoadingActivity and waits for ChannelInfoTask.channelLoaded
 * before it builds MainActivity. The update and ad-removal buttons are found on the
 * SettingActivity that MainActivity's LocalActivityManager runs. TaskResult lets one test feed raw
 * answers to UpdateDialogTask's result step without any request.
 */
package com.belrevo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alvirel.plugin.CommunUrl;
import com.belrevo.lock.app.AppConstants;
import com.belrevo.lock.async.ChannelInfoTask;
import com.belrevo.lock.async.UpdateDialogTask;
import com.belrevo.lock.bean.UpdateInfo;
import com.belrevo.lock.server.AutoLockService;
import com.belrevo.lock.util.SerialUtils;
import com.belrevo.lock.view.window.InputDialog;
import com.belrevo.lock.view.window.WhyActiveDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 1's channel list, 2's ad bar rule, 23, 24 and 26, against the stand-in server. */
public class UpdateAndAdsOffTest extends AppTest {

    @Before
    public void filesDir() {
        // The folder must exist before an update record can be saved there, and deleting the
        // record means a test that loads it sees only what its own check wrote.
        new File(AppConstants.UPDATE_DATA_PATH).getParentFile().mkdirs();
        new File(AppConstants.UPDATE_DATA_PATH).delete();
    }

    /**
     * With no active network info, ConnectivityManager reports no connection, which the tests
     * below expect to hide the ad bar and give the network-error toast.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private MainActivity fromTheStart() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // MainActivity is built only after ChannelInfoTask.channelLoaded turns true, so the
        // ignored list asserted next is already in place.
        waitFor(() -> ChannelInfoTask.channelLoaded);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Dialog dialogWith(String text) {
        // Looks through the dialogs shown since the last ShadowDialog.reset and returns the first
        // one still showing whose views contain the text; dismissed ones are skipped, and null
        // means none yet, which the waitFor calls poll on.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && withText(d.getWindow().getDecorView(), text) != null)
                return d;
        return null;
    }

    @Test
    public void theChannelListShowsTheAdBarAndTheNoAdRow() throws Exception {
        StandIn.start();
        MainActivity main = fromTheStart();
        assertEquals("huawei,xiaomi_free", app.getIgnoredList());
        assertEquals(View.VISIBLE, main.findViewById(R.id.button1).getVisibility());
        // Heights above zero show that the bar and the tab content were actually laid out with
        // room, which VISIBLE alone would not prove.
        assertTrue(main.findViewById(R.id.button1).getHeight() > 0);
        assertTrue(main.findViewById(R.id.main_tab_context).getHeight() > 0);
        // MainActivity's LocalActivityManager runs the settings tab, so its views are found on
        // that child activity, not on main.
        SettingActivity s = (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
        assertEquals(View.VISIBLE, s.findViewById(R.id.no_ad).getVisibility());
    }

    @Test
    public void aListedChannelOrNoNetworkHidesTheAdBar() throws Exception {
        StandIn.start();
        MainActivity main = fromTheStart();
        app.setIgnoredList("huawei, OFFICIAL");
        Robolectric.buildActivity(MainActivity.class).setup();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.button1).getVisibility());

        // Emptying the list removes any channel match, so the GONE that follows comes from having
        // no network alone.
        app.setIgnoredList("");
        offline();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void checkUpdateOffersTheNewVersionAndOpensItsPage() throws Exception {
        StandIn.start();
        SettingActivity s = settings();
        // Forgetting earlier dialogs keeps dialogWith from finding one left over from an earlier
        // step.
        ShadowDialog.reset();
        s.findViewById(R.id.layout_update).performClick();
        // The check answers asynchronously, so the test polls until a showing dialog contains the
        // 更新 button.
        waitFor(() -> dialogWith("更新") != null);
        Dialog d = dialogWith("更新");
        assertNotNull(withText(d.getWindow().getDecorView(), "2026-12-01发布新版本1.1"));
        withText(d.getWindow().getDecorView(), "更新").performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("http://www.downloads.example/files/lock-1.1.apk", page.getDataString());
        assertFalse(d.isShowing());
    }

    @Test
    public void checkUpdateWithoutNetworkOrServerSaysSo() throws Exception {
        StandIn.stop();
        SettingActivity s = settings();
        s.findViewById(R.id.layout_update).performClick();
        // With the server stopped, the first click reaches its toast only after the request fails,
        // hence the wait.
        waitFor(() -> "连不上服务器".equals(ShadowToast.getTextOfLatestToast()));
        offline();
        s.findViewById(R.id.layout_update).performClick();
        // Offline, the toast is read at once with no wait, so the network test happens before any
        // request is made.
        assertEquals("网络异常，请检查网络设置！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateRulesCompareVersionsAndHonourSoftTsup() {
        TaskResult task = new TaskResult(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Offering 1.0 matches what is installed at this point, so the first answer gives the
        // up-to-date toast.
        String same = "{\"status\":\"1\",\"data\":{\"soft_id\":\"1\",\"soft_bate\":\"1.0\",\"soft_tsup\":\"1\"}}";
        task.show(same);
        assertEquals("已经是新版本", ShadowToast.getTextOfLatestToast());
        // 1.1 is newer, but with soft_tsup set to 0 the answer still gives the up-to-date toast,
        // so that flag withholds the offer.
        task.show(same.replace("1.0", "1.1").replace("\"soft_tsup\":\"1\"", "\"soft_tsup\":\"0\""));
        assertEquals("已经是新版本", ShadowToast.getTextOfLatestToast());
        task.show("{\"status\":\"0\",\"message\":\"none\"}");
        assertEquals("未发现新版本", ShadowToast.getTextOfLatestToast());
        // An empty answer counts as a failed connection, not as no update.
        task.show("");
        assertEquals("连不上服务器", ShadowToast.getTextOfLatestToast());
        ShadowDialog.reset();
        // soft_type 1 makes 更新 open the market page for the package instead of a file link.
        task.show(same.replace("1.0", "1.1").replace("}}", ",\"soft_type\":\"1\"}}"));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更新").performClick();
        assertEquals("market://details?id=com.belrevo.lock", shadowOf(app).getNextStartedActivity().getDataString());
        task.show("{\"status\":\"0\",\"message\":\"no soft_id\"}");
        assertEquals("未发现新版本", ShadowToast.getTextOfLatestToast());
        // status 1 with no soft_bate in data counts as nothing new rather than as an error.
        task.show("{\"status\":\"1\",\"data\":{\"soft_id\":\"1\"}}");
        assertEquals("未发现新版本", ShadowToast.getTextOfLatestToast());
        // Installed 1.9 against offered 1.10: as text "1.10" sorts before "1.9", so the dialog
        // expected here shows the parts are compared as numbers, 10 over 9.
        installedVersion("1.9");
        ShadowDialog.reset();
        task.show(same.replace("1.0", "1.10"));
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更新"));
    }

    /** Hands a server answer to the task's own result step. */
    static class TaskResult extends UpdateDialogTask {
        TaskResult(Context context) {
            super(context);
        }

        void show(String answer) {
            showUpdateResult(answer);
        }
    }

    @Test
    public void theDailyCheckOnTheSettingsScreenOpensTheUpdateDialog() throws Exception {
        StandIn.start();
        // A last check time of 0 makes the daily check due as soon as the settings screen opens.
        app.setLastCheckTime(0);
        installedVersion("1.9");
        StandIn.offering("1.10", () -> {
            settings();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputDialog);
            return null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(withText(d.getWindow().getDecorView(), "LT光感解锁 1.1"));
        assertNotNull(withText(d.getWindow().getDecorView(), "下次再说"));
    }

    @Test
    public void theServiceCheckPostsANoticeThatOpensTheDownloadPage() throws Exception {
        StandIn.start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        installedVersion("1.9");
        StandIn.offering("1.10", () -> {
            // Creating the service is enough to start its check, and the wait ends once a notice
            // with NOTIFICATION_ID is posted.
            Robolectric.buildService(AutoLockService.class).create();
            waitFor(() -> shadowOf(nm).getNotification(AutoLockService.NOTIFICATION_ID) != null);
            return null;
        });
        Notification notice = shadowOf(nm).getNotification(AutoLockService.NOTIFICATION_ID);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(UpdateActivity.class.getName(), open.getComponent().getClassName());

        // UpdateActivity starts the download view and finishes at once, with no screen of its own
        // left open.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, open).setup().get();
        assertEquals("http://www.downloads.example/files/lock-1.1.apk", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(update.isFinishing());

        // UpdateActivity goes by the record saved at UPDATE_DATA_PATH, so setting soft_type to 1
        // in it sends the next launch to the market page.
        UpdateInfo info = (UpdateInfo) SerialUtils.loadObject(AppConstants.UPDATE_DATA_PATH);
        info.setSoft_type("1");
        SerialUtils.saveObject(info, AppConstants.UPDATE_DATA_PATH);
        Robolectric.buildActivity(UpdateActivity.class, open).setup();
        assertEquals("market://details?id=com.belrevo.lock", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void removeAdsShowsThePricePaysOnThePayPageAndActivationIsRefused() throws Exception {
        StandIn.start();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The pay URL asserted below carries this device id as its imei.
        shadowOf(phone).setDeviceId("861234567890123");
        shadowOf(phone).setSubscriberId("460001234567890");
        MainActivity main = fromTheStart();
        SettingActivity s = (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
        s.findViewById(R.id.no_ad).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WhyActiveDialog);
        WhyActiveDialog why = (WhyActiveDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) why.findViewById(R.id.why_money)).getText().toString().contains("3元"));

        why.findViewById(R.id.ok).performClick();
        // The pay page opens after an asynchronous step, which also leaves CommunUrl.UserID set to
        // 1.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("http://api.example/index.php/pay/index.html?appid=1&imei=861234567890123",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("1", CommunUrl.UserID);

        // Activation is refused while unpaid: the toast, isSingleExit being false and the ad bar
        // still visible all show that nothing was unlocked.
        why.activate();
        waitFor(() -> "未激活，请先付款".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CommunUrl.isSingleExit(app));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void removeAdsWithoutTheServerSaysNoNetwork() throws Exception {
        StandIn.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity s = (SettingActivity) main.getLocalActivityManager().getCurrentActivity();
        s.findViewById(R.id.no_ad).performClick();
        // Without the server, the no_ad click ends in the no-connection toast instead of the price
        // dialog.
        waitFor(() -> "无法连接网络".equals(ShadowToast.getTextOfLatestToast()));
    }
}
