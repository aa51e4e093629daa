package cn.sh.changxing.mobile.mijia.fragment.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.CalenderActivity;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarActivityTest;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteListFromLbsActivity;
import cn.sh.changxing.mobile.mijia.activity.service.ServiceActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.activity.telecontrol.TelecontrolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab's entries open their screens; my car and remote control ask for sign-in first. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private Cloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new Cloud().start();
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before sign-in, my car and remote control both start the sign-in screen.
        opens(main, R.id.home_entry_my_car, SignInActivity.class);
        opens(main, R.id.home_entry_telecontrol, SignInActivity.class);
        opens(main, R.id.home_entry_service, ServiceActivity.class);
        opens(main, R.id.home_entry_map, LbsActivity.class);
        opens(main, R.id.home_entry_calender, CalenderActivity.class);
        opens(main, R.id.home_recommend_route_more, SDRouteListFromLbsActivity.class);

        // The same main screen is reused, so the sign-in check happens at tap time, not when the
        // screen is built.
        Cloud.signIn("zhangwei", "zw123456");
        opens(main, R.id.home_entry_my_car, MyCarActivity.class);
        opens(main, R.id.home_entry_telecontrol, TelecontrolActivity.class);
    }

    /** Taps the entry; the screen it starts is the given one, and it opens. */
    private static void opens(Activity main, int entry, Class<? extends Activity> screen) {
        main.findViewById(entry).performClick();
        // getNextStartedActivity consumes the intent, so each tap is checked against only the
        // activity it started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity opened = AppLauncher.start(intent);
        AppLauncher.runUntilNextActivity(opened, 300);
        // The opened screen must not have finished itself while its start-up ran.
        assertFalse(opened.isFinishing());
    }
}
