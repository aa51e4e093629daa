/*
 * Follows the launcher from the splash to the main screen and then exercises its bottom tabs. The
 * splash either starts the main screen directly or, on a first run, leaves the guide up, which
 * passGuide walks through. Either path must end in a MainActivity intent. The tab checks rely on
 * isShown, which idles the main looper so that pending fragment transactions commit before the
 * fragment manager is asked for a fragment by its class-name tag.
 */
package cn.sh.changxing.mobile.mijia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.fragment.homepage.HomeFragment;
import cn.sh.changxing.mobile.mijia.fragment.selfdriving.SelfDrivingFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start job: the launcher reaches the main screen, and its tabs open their screens. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void startReachesTheHomeTabAndEachTabOpensItsScreen() {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent next = AppLauncher.runUntilNextActivity(startup, 5000);
        // null means the splash started nothing within 5000 ms, which is the case when the guide
        // is showing instead.
        if (next == null) {
            // first run: the guide's last page leads on
            assertTrue("neither guide nor main screen", AppLauncher.passGuide(startup));
            next = shadowOf(startup).getNextStartedActivity();
        }
        assertNotNull("no screen after the splash", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity main = (FragmentActivity) AppLauncher.start(next);
        assertTrue(isShown(main, HomeFragment.class));

        main.findViewById(R.id.ac_main_tab_self_driving).performClick();
        assertTrue(isShown(main, SelfDrivingFragment.class));
        // Home must stop being visible, not just be covered, so both checks are made.
        assertFalse(isShown(main, HomeFragment.class));

        // signed out: messages and mine ask for sign-in
        for (int tab : new int[] { R.id.ac_main_tab_message, R.id.ac_main_tab_mine }) {
            main.findViewById(tab).performClick();
            // No user is signed in during this test, so each of these taps starts the sign-in
            // screen instead of switching the tab.
            Intent signIn = shadowOf(main).getNextStartedActivity();
            assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        }

        main.findViewById(R.id.ac_main_tab_home).performClick();
        assertTrue(isShown(main, HomeFragment.class));
    }

    /** The tab fragments are tagged with their class names. */
    private static boolean isShown(FragmentActivity activity, Class<? extends Fragment> tab) {
        // Runs main-looper tasks due within 100 ms, so a fragment transaction posted by the click
        // has committed before the lookup.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tab.getName());
        // False both for a fragment never added under that tag and for one that is hidden or
        // detached.
        return fragment != null && fragment.isVisible();
    }
}
