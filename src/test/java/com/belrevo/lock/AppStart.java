/*
 * Boots the app through its own launch intent under Robolectric, then prints what the next screen
 * shows. The launcher activity is set up first. The main looper is then advanced 1.5 seconds so
 * delayed work can start the next activity. That activity is built from its recorded intent, and
 * its view tree, plus any dialog still showing, is walked by print.
 */
package com.belrevo.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher would and prints the screen it reaches:
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the launch intent's component, so whichever activity the
        // manifest marks as launcher is used; asSubclass fails at once if that class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, launch).setup();
        // Advances the main looper's clock by 1500 ms so work posted with up to that delay runs
        // before the started activity is read.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.getWindow().getDecorView(), screen);
        // Only a dialog still showing is printed; one already dismissed is skipped even though
        // ShadowDialog still reports it as the latest.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== " + ShadowDialog.getLatestDialog().getClass().getSimpleName() + " ==");
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen);
        }
    }

    /**
     * Walks the tree depth first, children in index order; a view that is not VISIBLE ends the
     * walk for its whole subtree, since the return comes before the recursion.
     */
    private static void print(View view, Activity screen) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Text views print their text when it is non-empty; otherwise an image view whose resource
        // entry name starts with button_ prints its selected state, so a toggle shows as "
        // [on]" or "    [off]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        else if (view instanceof ImageView && view.getId() != View.NO_ID
                && screen.getResources().getResourceEntryName(view.getId()).startsWith("button_"))
            System.out.println("    [" + (view.isSelected() ? "on" : "off") + "]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), screen);
    }
}
