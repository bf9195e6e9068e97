/*
 * Robolectric tests of the bundled ad SDK and the update helpers, run as this app against the
 * server that StandIn starts before each test. Each test calls real entry points (receivers,
 * activities, services and threads). It then uses waitFor until the background work reaches the
 * shadow managers, and checks what was posted: notifications, alarms, started intents, preferences
 * and files under CommunUrl.ROOT. Where a test needs a particular starting state, it sets static
 * state such as DownloadService.downloadList and LockUtils.cancelMode directly.
 */
package com.belrevo.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvirel.adbar.ADbarScroller;
import com.alvirel.plugin.ADreceiver;
import com.alvirel.plugin.CommonFunction;
import com.alvirel.plugin.CommunUrl;
import com.alvirel.plugin.PushPlugin;
import com.alvirel.score.DetialAppActivity;
import com.alvirel.score.DownloadObject;
import com.alvirel.score.DownloadService;
import com.alvirel.score.DownloadThread;
import com.alvirel.score.GetUserScore;
import com.alvirel.update.CheckUpdate;
import com.alvirel.update.Update;
import com.alvirel.view.ExitDialog;
import com.belrevo.lock.async.ChannelInfoTask;
import com.belrevo.lock.receiver.BootCompletedReceiver;
import com.belrevo.lock.util.LockUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Jobs 3's exit ad and 31–36: the bundled ad SDK against the stand-in ad server. */
public class AdSdkTest extends AppTest {

    /**
     * Runs before each test: starts StandIn and calls getAppID so that CommunUrl.APP_ID holds the
     * manifest value before any URL is built from it.
     */
    @Before
    public void adServer() throws Exception {
        StandIn.start();
        CommunUrl.getAppID(app);
    }

    /**
     * Sets the SIM operator on the shadow TelephonyManager, which getNetType maps to a carrier
     * code: "46000" gives "1" and "46003" gives "3".
     */
    private void carrier(String operator) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
    }

    /**
     * Registers a package with the shadow PackageManager, so code that checks installed apps sees
     * it.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Fetches the server's hits text as a string; the detail test looks in it for "101:1" after a
     * download.
     */
    private static String hits() throws Exception {
        return new String(new java.net.URL("http://ltapp.example/hits").openStream().readAllBytes());
    }

    /**
     * Inflates the first notification's custom view into a throwaway parent and reads its title
     * TextView, found by name in the same way the SDK finds it.
     */
    private String notifiedTitle(NotificationManager nm) {
        Notification n = shadowOf(nm).getNotification(0);
        View shown = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) shown.findViewById(CommunUrl.getResourceId(app, "id", "title"))).getText().toString();
    }

    @Test
    public void pushAdsAreFilteredSortedRotatedAndRescheduled() throws Exception {
        // Carrier "1" is set first, so the push run filters ads for that carrier.
        carrier("46000");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent alarm = new Intent(ADreceiver.FINALS_RECEIVER).putExtra("package", app.getPackageName());
        // The receiver is given the ADreceiver alarm action with this app's package name in the
        // package extra.
        new BootCompletedReceiver().onReceive(app, alarm);
        waitFor(() -> shadowOf(nm).getNotification(0) != null);
        assertEquals("记账本", notifiedTitle(nm));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The next alarm must be about a day away: getAdNextTime gives 86400000 ms unless isPush
        // was set, and the lower bound leaves room for the time the run took.
        long next = shadowOf(am).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(next > 86000000L && next <= 86400000L);

        // Notifications are cancelled first so the second waitFor sees only the new one; the
        // second run must show the next ad, 天气通 after 记账本.
        nm.cancelAll();
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> shadowOf(nm).getNotification(0) != null);
        assertEquals("天气通", notifiedTitle(nm));
    }

    @Test
    public void pushAdRulesDropInstalledOtherNetworkAndOtherCarrierAds() throws Exception {
        // Reads the ad list straight from the server's data file under stubs.
        JSONArray ads = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/data/ads.json").toPath()), "UTF-8"));
        // With com.example.notes installed, AppRemove must drop that app's ad and record the
        // install in the INSTALL_APP preferences.
        install("com.example.notes");
        CommonFunction receiver = new CommonFunction(app);
        // A mobile network on carrier "1" keeps only ad 101; wifi on carrier "2" keeps two ads,
        // and ArraySort puts 103 first.
        JSONArray mobile = receiver.AppRemove(ads, app, ConnectivityManager.TYPE_MOBILE, "1");
        assertEquals(1, mobile.length());
        assertEquals("101", mobile.getJSONObject(0).getString("id"));
        JSONArray wifi = receiver.AppRemove(ads, app, ConnectivityManager.TYPE_WIFI, "2");
        assertEquals(2, wifi.length());
        receiver.ArraySort(wifi);
        assertEquals("103", wifi.getJSONObject(0).getString("id"));
        assertEquals("installed", app.getSharedPreferences("INSTALL_APP", 0).getString("com.example.notes", ""));
        // No operator has been set in this test yet, so getNetType falls through to "0".
        assertEquals("0", CommunUrl.getNetType(app));
        carrier("46003");
        assertEquals("3", CommunUrl.getNetType(app));
    }

    @Test
    public void exitShowsTheChosenAdAndExitsFromIt() throws Exception {
        // LoadingActivity loads the channel info first; the test waits for
        // ChannelInfoTask.channelLoaded before building MainActivity.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor(() -> ChannelInfoTask.channelLoaded);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        waitFor(() -> app.getSharedPreferences("LAST_AD", 0).contains("soft_title"));
        // Two ExitDialog classes are involved, this app's question dialog and the SDK's ad dialog,
        // so the full name is needed here.
        com.belrevo.lock.view.window.ExitDialog ask = (com.belrevo.lock.view.window.ExitDialog) ShadowDialog.getLatestDialog();
        // With ads on, the cancel button reads 好评 and opens this app's market page.
        assertEquals("好评", ask.cancelButton.getText());
        ask.cancelButton.performClick();
        assertEquals("market://details?id=com.belrevo.lock", shadowOf(app).getNextStartedActivity().getDataString());
        // OK hands over to Exit, which shows the stored ad; the ad's 退出 button must finish
        // MainActivity.
        ask.okButton.performClick();
        ExitDialog ad = (ExitDialog) ShadowDialog.getLatestDialog();
        assertNotNull(withText(ad.getWindow().getDecorView(), "天气通"));
        withText(ad.getWindow().getDecorView(), "退出").performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withAdsOffExitFinishesAtOnce() {
        // cancelMode is set again after setup, so the flag holds for the key press whatever the
        // activity's creation did to it.
        LockUtils.cancelMode = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LockUtils.cancelMode = true;
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        com.belrevo.lock.view.window.ExitDialog ask = (com.belrevo.lock.view.window.ExitDialog) ShadowDialog.getLatestDialog();
        // With ads off, cancel reads 取消 and only closes the dialog, home opens the vendor site,
        // and OK finishes the activity with no ad dialog in between.
        assertEquals("取消", ask.cancelButton.getText());
        ask.cancelButton.performClick();
        assertFalse(ask.isShowing());
        ask.homeButton.performClick();
        assertEquals("http://www.vendor.example", shadowOf(app).getNextStartedActivity().getDataString());
        ask.okButton.performClick();
        assertTrue(main.isFinishing());
        // Keys other than Back are not handled, so onKeyDown must return false.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /**
     * Depth-first search for the first ADbarScroller under root, because the bar view wraps the
     * pager inside other views.
     */
    private ADbarScroller scroller(View root) {
        if (root instanceof ADbarScroller)
            return (ADbarScroller) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ADbarScroller found = scroller(((ViewGroup) root).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void theAdBarPagesRotatesDropsInstalledAppsAndCloses() throws Exception {
        carrier("46000");
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = host.findViewById(R.id.button1);
        ADbarScroller pager = scroller(bar);
        // The bar fills in the background; for carrier "1" two ads are expected.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        int first = pager.getCurrentItem();
        // Five seconds of main-looper time must move the pager to a different page.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNotEquals(first, pager.getCurrentItem());

        // Installing the notes app must remove its ad at the next refresh, which leaves one page.
        install("com.example.notes");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, pager.getAdapter().getCount());

        View item = withText(pager, "天气通");
        ((View) item.getParent()).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetialAppActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://apps.example/files/weather.apk", detail.getStringExtra("soft_file"));
        withText(pager, "下载").performClick();
        assertEquals("com.example.weather", shadowOf(app).getNextStartedService().getStringExtra("file_name"));

        // The back button hides the bar; Destory must remove the pager from
        // DownloadService.refreshViews.
        bar.findViewById(CommunUrl.getResourceId(app, "id", "back")).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        pager.Destory();
        assertFalse(DownloadService.refreshViews.contains(pager));
    }

    /**
     * Extras for the weather ad, under the keys that DetialAppActivity reads and that Exit also
     * fills.
     */
    private Intent weather() {
        return new Intent(app, DetialAppActivity.class).putExtra("file_name", "com.example.weather")
                .putExtra("soft_file", "https://apps.example/files/weather.apk")
                .putExtra("soft_ico", "http://apps.example/files/weather.png").putExtra("soft_title", "天气通")
                .putExtra("soft_bate", "2.3").putExtra("fileSize", "1.2M").putExtra("soft_level", "4")
                .putExtra("soft_images", "[\"http://apps.example/files/weather-shot.png\"]")
                .putExtra("soft_content", "每小时更新的天气和空气质量。").putExtra("adid", "101");
    }

    private TextView view(Activity a, String id) {
        return (TextView) a.findViewById(CommunUrl.getResourceId(app, "id", id));
    }

    @Test
    public void theDetailScreenShowsTheAppPausesAndResumesTheDownloadWithRange() throws Exception {
        // Writes the first 1000 bytes of the package into the .tmp file and registers a STARTED
        // DownloadObject with its thread, so the detail screen opens on a download in progress.
        byte[] apk = Files.readAllBytes(new File("stubs/server/data/files/weather.apk").toPath());
        File part = new File(CommunUrl.ROOT + "/cacheApp/com.example.weather.apk.tmp");
        part.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(apk, 0, 1000);
        }
        DownloadObject running = new DownloadObject("https://apps.example/files/weather.apk", "天气通", "com.example.weather", "101");
        running.state = DownloadObject.STARTED;
        DownloadService.downloadList.put("com.example.weather", running);
        DownloadService.thread = new DownloadThread(running, null);
        DetialAppActivity detail = Robolectric.buildActivity(DetialAppActivity.class, weather()).setup().get();
        assertEquals("天气通", view(detail, "title").getText());
        assertEquals("版本2.3", view(detail, "content").getText());
        assertEquals("大小:1.2M", view(detail, "file_size").getText());
        assertEquals(4f, ((RatingBar) detail.findViewById(CommunUrl.getResourceId(app, "id", "score"))).getRating(), 0f);
        assertEquals(1, ((android.support.v4.view.ViewPager) detail.findViewById(
                CommunUrl.getResourceId(app, "id", "images"))).getAdapter().getCount());
        assertEquals("每小时更新的天气和空气质量。", view(detail, "detial").getText());

        TextView button = view(detail, "download_percent");
        assertEquals("下载中", button.getText());
        // The first click pauses: once the service has run, the state is PAUSE and the button
        // reads 继续下载.
        button.performClick();
        runService(DownloadService.class);
        idle();
        assertEquals(DownloadObject.PAUSE, running.state);
        assertEquals("继续下载", button.getText());
        // The second click resumes, and the finished file must equal the whole package byte for
        // byte.
        button.performClick();
        runService(DownloadService.class);
        File done = new File(CommunUrl.ROOT + "/cacheApp/com.example.weather.apk");
        waitFor(done::exists);
        assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
        // When the download is done, the button must read 安装, the server's hits must include
        // 101:1, and an installer intent with the package-archive type must have been started.
        waitFor(() -> "安装".equals(button.getText().toString()));
        assertTrue(hits().contains("101:1"));
        List<Intent> started = new ArrayList<>();
        // Drains every started activity, because other activities may have been started before the
        // installer.
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
                started.add(i);
            return started.stream().anyMatch(i -> "application/vnd.android.package-archive".equals(i.getType()));
        });

        // Once the package counts as installed, a fresh detail screen must offer 启动, and clicking
        // it must send DownloadService a RUN request.
        install("com.example.weather");
        // Gives background work time to react to the install before the main looper is idled.
        Thread.sleep(200);
        idle();
        detail = Robolectric.buildActivity(DetialAppActivity.class, weather()).setup().get();
        assertEquals("启动", view(detail, "download_percent").getText());
        shadowOf(app).clearStartedServices();
        view(detail, "download_percent").performClick();
        assertEquals("RUN", shadowOf(app).getNextStartedService().getStringExtra("Type"));
    }

    @Test
    public void aPackageComesOnlyOverHttpsAndStartsOverWhenTheServerSendsItWhole() throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        DownloadObject plain = new DownloadObject("http://apps.example/files/notes.apk", "记账本", "com.example.notes", "102");
        // A package URL over plain http must end in ERROR without leaving a .tmp file.
        new DownloadThread(plain, service).run();
        assertEquals(DownloadObject.ERROR, plain.state);
        assertFalse(new File(CommunUrl.ROOT + "/cacheApp/com.example.notes.apk.tmp").exists());

        byte[] apk = Files.readAllBytes(new File("stubs/server/data/files/weather.apk").toPath());
        File part = new File(CommunUrl.ROOT + "/cacheApp/com.example.weather.apk.tmp");
        // The .tmp file is 10 bytes longer than the package, yet the finished file must still be
        // exactly the package, so the download starts over instead of appending.
        Files.write(part.toPath(), new byte[apk.length + 10]);
        DownloadObject weather = new DownloadObject("https://apps.example/files/weather.apk", "天气通", "com.example.weather", "101");
        new DownloadThread(weather, service).run();
        assertArrayEquals(apk, Files.readAllBytes(new File(CommunUrl.ROOT + "/cacheApp/com.example.weather.apk").toPath()));
    }

    @Test
    public void aMissingAdListIsFetchedThoughItsTimeIsUnchanged() throws Exception {
        // Fetches the exit time file first, so its time already matches the server's while the ad
        // list file is still missing; CommonFunction must fetch the list anyway and store an ad.
        CommunUrl.DownlaodFile("http://adserver.example/index.php/index/apptime.html?appid=1", "APPLIST", "exit_time", true);
        new CommonFunction(app);
        waitFor(() -> app.getSharedPreferences("LAST_AD", 0).contains("soft_title"));

        // The same check for the push list: data_time is up to date and the list is missing, yet
        // the alarm must still produce a notification.
        CommunUrl.DownlaodFile("http://adserver.example/index.php/index/tstime.html?appid=1", "APPLIST", "data_time", true);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new ADreceiver().onReceive(app, new Intent(ADreceiver.FINALS_RECEIVER));
        waitFor(() -> shadowOf(nm).getNotification(0) != null);
    }

    @Test
    public void theUpdateCheckComparesVersionsNumberByNumber() throws Exception {
        List<Map<String, String>> answers = new ArrayList<>();
        CheckUpdate check = new CheckUpdate(app, (map, type) -> answers.add(map), 0);
        // Installed 1.10 against offered 1.9 must give an empty answer, and installed 1.9 against
        // offered 1.10 must offer 1.10; a plain string comparison would get both cases backwards.
        installedVersion("1.10");
        StandIn.offering("1.9", () -> {
            check.GetUpdate(true);
            waitFor(() -> answers.size() == 1);
            return null;
        });
        installedVersion("1.9");
        StandIn.offering("1.10", () -> {
            check.GetUpdate(true);
            waitFor(() -> answers.size() == 2);
            return null;
        });
        assertTrue(answers.get(0).isEmpty());
        assertEquals("1.10", answers.get(1).get("version"));
    }

    @Test
    public void updateHelpersReportNotifyAndOpenTheMarketOrTheBrowser() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // PushPlugin's update check must log under the Finals tag, and the message must mention
        // 1.1.
        new PushPlugin(activity, 86400000).CheckUpdate(activity);
        waitFor(() -> !ShadowLog.getLogsForTag("Finals").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Finals").get(0).msg.contains("1.1"));

        List<Map<String, String>> answers = new ArrayList<>();
        CheckUpdate check = new CheckUpdate(app, (map, type) -> {
            map.put("type", type);
            answers.add(map);
        }, 60000);
        check.GetUpdate();
        waitFor(() -> answers.size() == 1);
        assertEquals("1.1", answers.get(0).get("version"));
        // A second plain GetUpdate right after the first must add no answer within 500 ms, while
        // GetUpdate(true) checks again and reports the type usercheck.
        check.GetUpdate();
        Thread.sleep(500);
        assertEquals(1, answers.size());
        check.GetUpdate(true);
        waitFor(() -> answers.size() == 2);
        assertEquals("usercheck", answers.get(1).get("type"));

        // The update notification's ticker must carry the app name and the new version.
        Update.NotificationUpdate(app, UpdateActivity.class, answers.get(0));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1112222333);
        assertEquals("LT光感解锁1.1正式发布！", n.tickerText.toString());

        // The first MarketUpdate opens the market link. Once checkActivities is on, an intent that
        // nothing resolves fails to start, so the second MarketUpdate must fall back to the
        // browser intent registered here.
        Update.MarketUpdate("http://www.downloads.example/files/lock-1.1.apk", app);
        assertEquals("market://details?id=com.belrevo.lock", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.downloads.example/files/lock-1.1.apk"));
        ResolveInfo any = new ResolveInfo();
        any.activityInfo = new android.content.pm.ActivityInfo();
        any.activityInfo.packageName = "com.browser";
        any.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, any);
        Update.MarketUpdate("http://www.downloads.example/files/lock-1.1.apk", app);
        assertEquals("http://www.downloads.example/files/lock-1.1.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theOfferWallListsAppsAndTheUsersCoins() throws Exception {
        carrier("46000");
        List<Map<String, String>> list = new ArrayList<>();
        // For carrier "1", getAppList must report success and list two apps, with 记账本 first.
        assertTrue(new com.alvirel.score.GetAllApp(app).getAppList(list));
        assertEquals(2, list.size());
        assertEquals("记账本", list.get(0).get("soft_title"));

        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone ids are set so GetUserScore can ask for the balance. The thread is joined and
        // the main looper idled so the posted text reaches the view and reads 金币：0.
        shadowOf(phone).setDeviceId("861234567890123");
        shadowOf(phone).setSubscriberId("460001234567890");
        TextView coins = new TextView(app);
        Thread t = new Thread(new GetUserScore(app, coins, new Handler()));
        t.start();
        t.join();
        ShadowLooper.idleMainLooper();
        assertEquals("金币：0", coins.getText());
    }
}
