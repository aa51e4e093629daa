/*
 * Checks sign-in, sign-out and third-party sign-in against the Cloud stub. One test signs in from
 * the main screen's mine tab and opens the message and mine tabs with the user's names shown. It
 * then signs out from the user info page back to home. Other tests cover a wrong password, which
 * leaves the sign-in screen open with a toast, and a third-party sign-in done twice that must
 * leave a single account in the stub. Stored account data is cleared before each test and the
 * third-party id property is cleared after it.
 */
package cn.sh.changxing.mobile.mijia.activity.signin;

import static cn.sh.changxing.mobile.mijia.Cloud.finished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.stub.tsp.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing in with account and password or a third-party account, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * Started before each test and stopped after it, alongside the stored account data being
     * cleared.
     */
    private Cloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new Cloud().start();
        // the app's sign-in keeps its preferences in a static helper, from test to test
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
        // Clears the third-party id set by one test so later tests do not see it.
        System.clearProperty("sharesdk.userId");
    }

    @Test
    public void signInFromMineThenTabsOpenThenSignOut() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the mine tab while signed out starts the sign-in screen.
        main.findViewById(R.id.ac_main_tab_mine).performClick();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        Activity screen = AppLauncher.start(signIn);
        ((EditText) screen.findViewById(R.id.sign_in_user_name_txt)).setText("zhangwei");
        ((EditText) screen.findViewById(R.id.sign_in_password_txt)).setText("zw123456");
        screen.findViewById(R.id.sign_in_button).performClick();
        // A successful sign-in finishes the sign-in screen, which is what the wait checks.
        assertTrue("signed in", Cloud.waitFor(finished(screen), 5000));

        main.findViewById(R.id.ac_main_tab_message).performClick();
        // Each tab must show its fragment in the main container.
        assertTrue(shown(main, R.id.ac_main_container, "MessageFragment"));
        main.findViewById(R.id.ac_main_tab_mine).performClick();
        assertTrue(shown(main, R.id.ac_main_container, "MineFragment"));
        assertEquals("张伟", ((TextView) main.findViewById(R.id.mine_nick_name)).getText().toString());
        assertEquals("zhangwei", ((TextView) main.findViewById(R.id.mine_user_name)).getText().toString());

        main.findViewById(R.id.mine_user_info_layout).performClick();
        Activity userInfo = AppLauncher.start(shadowOf(main).getNextStartedActivity());
        assertEquals(UserInfoActivity.class, userInfo.getClass());
        // Used as a short pause of up to 200 ms; its result is not checked.
        Cloud.waitFor(finished(userInfo), 200);
        userInfo.findViewById(R.id.user_info_exit).performClick();
        // Pressing exit signs out at once, with no wait.
        assertFalse(CXApplication.isLogin());
        Intent home = shadowOf(userInfo).getNextStartedActivity();
        // The screen started after sign-out is marked with FROM_LOGOUT set to true.
        assertTrue(home.getBooleanExtra("FROM_LOGOUT", false));
    }

    @Test
    public void wrongPasswordShowsItsMessage() {
        Activity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.sign_in_user_name_txt)).setText("zhangwei");
        ((EditText) screen.findViewById(R.id.sign_in_password_txt)).setText("zw654321");
        screen.findViewById(R.id.sign_in_button).performClick();
        // The toast is read with no wait right after the click.
        assertEquals("密码错误", Cloud.toastText());
        assertFalse(CXApplication.isLogin());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void thirdPartySignInMakesAnAccountOnce() {
        // Gives the third-party sign-in this user id for the test.
        System.setProperty("sharesdk.userId", "wx-20001");
        // Signing in twice with the same third-party id must succeed both times.
        for (int time = 0; time < 2; time++) {
            Activity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
            screen.findViewById(R.id.sign_in_for_weixin).performClick();
            assertTrue("signed in", Cloud.waitFor(finished(screen), 5000));
            assertTrue(CXApplication.isLogin());
        }
        // The stored token is looked up in the stub to find the signed-in user.
        User user = cloud.tsp.signedIn(new LoginDataAdapter(CXApplication.getInstance()).getAccountToken());
        assertNotNull(user);
        assertEquals("2:wx-20001", user.thirdPartyId);
        // Counts the stub's accounts holding this third-party id; exactly one means the second
        // sign-in reused the first account.
        int accounts = 0;
        for (User each : cloud.tsp.users.values()) {
            accounts += "2:wx-20001".equals(each.thirdPartyId) ? 1 : 0;
        }
        assertEquals(1, accounts);
    }

    private static boolean shown(FragmentActivity activity, int container, String name) {
        // A short wait of up to 100 ms lets a tab switch settle before the fragment is read.
        Cloud.waitFor(finished(activity), 100);
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(container);
        // Matches by simple class name, so the fragment must be visible and its class named
        // exactly so.
        return fragment != null && fragment.isVisible() && fragment.getClass().getSimpleName().equals(name);
    }
}
