/*
 * Clicks the remaining rows of the settings screen and checks what each one sets in motion: the
 * intent the shadow application records, a toast, a saved preference or a dialog's state. Each
 * test reaches SettingActivity through settings(). It then either inspects the next started
 * activity or builds that activity from its intent to look inside it.
 */
package com.belrevo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevo.lock.receiver.LockScreenReceiver;
import com.belrevo.lock.util.AppUtils;
import com.belrevo.lock.view.window.GuideDialog;
import com.umeng.fb.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17–22: the remaining rows of the settings screen. */
public class MoreRowsTest extends AppTest {

    @Test
    public void uninstallDropsAdminAndAsksToRemoveThisPackage() {
        SettingActivity s = settings();
        DevicePolicyManager dpm = (DevicePolicyManager) s.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Admin is granted first so the click has something to drop; afterwards isAdminActive
        // reports false and an ACTION_DELETE intent for this package is recorded.
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, LockScreenReceiver.class));
        s.findViewById(R.id.layout_uninstall).performClick();
        assertFalse(dpm.isAdminActive(new ComponentName(app, LockScreenReceiver.class)));
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.belrevo.lock", delete.getDataString());
        // Called directly with the application context, the uninstaller must add
        // FLAG_ACTIVITY_NEW_TASK to the intent it starts.
        com.belrevo.lock.util.AppUninstaller.uninstallApp(app, app.getPackageName());
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void rateOpensTheMarketOrSaysThereIsNone() {
        SettingActivity s = settings();
        s.findViewById(R.id.layout_good).performClick();
        assertEquals("market://details?id=com.belrevo.lock", shadowOf(app).getNextStartedActivity().getDataString());
        // With checkActivities on, starting an activity that nothing resolves throws instead of
        // being recorded, so the second click takes the no-market path and shows a toast.
        shadowOf(app).checkActivities(true);
        s.findViewById(R.id.layout_good).performClick();
        assertEquals("手机上未安装应用市场！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheTextAndLinkToTheChooser() {
        SettingActivity s = settings();
        s.findViewById(R.id.layout_share).performClick();
        // The share row starts a chooser, and the ACTION_SEND intent carrying the text and
        // download link travels in its EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("LT光感解锁这软件很实用"));
        assertTrue(text.endsWith("http://www.downloads.example/wap/index.php/index/down.html?id=1"));
    }

    @Test
    public void feedbackKeepsWhatWasSent() {
        SettingActivity s = settings();
        s.findViewById(R.id.layout_feedback).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        // The input is found as the first view in tree order whose text is empty; the send button
        // is then found by its label.
        EditText input = (EditText) withText(feedback.getWindow().getDecorView(), "");
        input.setText("锁屏有时不灵");
        withText(feedback.getWindow().getDecorView(), "发送").performClick();
        // Sending stores the message in the feedback preferences under message0 and empties the
        // input.
        assertEquals("锁屏有时不灵", app.getSharedPreferences("umeng_feedback", 0).getString("message0", null));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndHelpItsText() {
        SettingActivity s = settings();
        s.findViewById(R.id.layout_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The version label is the prefix plus getAppVersionName(), which reports 1.0 in this test
        // setup.
        assertEquals("版本 " + AppUtils.getAppVersionName(), ((TextView) about.findViewById(R.id.about_version)).getText());
        assertEquals("1.0", AppUtils.getAppVersionName());

        s.findViewById(R.id.layout_help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The help text is the first child of the first view under the content root.
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) page.getChildAt(0);
        assertTrue(text.getText().toString().contains("遮挡听筒附近的距离传感器即可锁屏"));
    }

    @Test
    public void theAuthorizationGuideOpensEachBrandsPageAndSkipCloses() {
        SettingActivity s = settings();
        s.findViewById(R.id.layout_authorization).performClick();
        GuideDialog guide = (GuideDialog) ShadowDialog.getLatestDialog();
        int[] brands = {R.id.huawei, R.id.miui, R.id.vivo, R.id.oppo, R.id.lenovo, R.id.kupai, R.id.duowei, R.id.meizu};
        // pages pairs with brands by index, so the third brand opens content-3 and the fourth
        // opens content-5; each click records one browse intent with that page number.
        int[] pages = {1, 2, 3, 5, 6, 7, 8, 9};
        for (int i = 0; i < brands.length; i++) {
            guide.findViewById(brands[i]).performClick();
            assertEquals("http://www.phone-guide.example/wap/index.php/index/content-" + pages[i] + ".html",
                    shadowOf(app).getNextStartedActivity().getDataString());
        }
        // Brand clicks leave the guide open; only skip dismisses it, and it also clears the
        // first-tip flag.
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.skip).performClick();
        assertFalse(guide.isShowing());
        assertFalse(app.isFirstTip());
    }
}
