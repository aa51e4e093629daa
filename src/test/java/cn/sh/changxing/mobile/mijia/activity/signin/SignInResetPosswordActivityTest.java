/*
 * Drives the password-reset flow end to end against a local Cloud that is started before each test
 * and stopped after it. The first test reaches the reset screen through the sign-in screen's
 * forgotten-password link. It asks for an SMS code for a phone number, types in the code the cloud
 * issued, sets a new password, and checks the password stored in the cloud and the account saved
 * on the phone. The second test checks the toast shown when the number has no account.
 */
package cn.sh.changxing.mobile.mijia.activity.signin;

import static cn.sh.changxing.mobile.mijia.Cloud.enter;
import static cn.sh.changxing.mobile.mijia.Cloud.finished;
import static cn.sh.changxing.mobile.mijia.Cloud.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Resetting a forgotten password by SMS code, then signing in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class SignInResetPosswordActivityTest {

    private Cloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new Cloud().start();
        // Clears the locally stored account so each test starts signed out; the first test later
        // checks that the reset itself saved "lina" as the account.
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void resetByCodeThenSignInWithTheNewPassword() {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.sign_in_forget_password).performClick();
        // Robolectric only records the intent the link click started, so AppLauncher launches the
        // reset activity from it.
        Activity reset = AppLauncher.start(shadowOf(signIn).getNextStartedActivity());

        enter(reset, R.id.reset_pw_user_name_txt, "13800000002");
        reset.findViewById(R.id.reset_pw_get_verification_code).performClick();
        // The code is read only after the get-code click, so the cloud already has a code issued
        // for this number.
        enter(reset, R.id.reset_pw_password_txt, Cloud.smsCode("13800000002"));
        reset.findViewById(R.id.reset_pw_next_button).performClick();
        // The new-password field appears only once the cloud accepts the code; waitFor polls for
        // up to 5000 ms.
        assertTrue("code accepted", Cloud.waitFor(shown(reset, R.id.sign_in_reset_pw_txt), 5000));
        enter(reset, R.id.sign_in_reset_pw_txt, "ln654321");
        reset.findViewById(R.id.sign_in_reset_pw_confirm_button).performClick();
        // The reset screen finishing marks both the reset and the sign-in that follows it as done.
        assertTrue("reset and signed in", Cloud.waitFor(finished(reset), 5000));
        // The phone number 13800000002 belongs to the cloud user "lina", whose stored password
        // must now be the new one.
        assertEquals("ln654321", cloud.tsp.findUser("lina").password);
        assertEquals("lina", new LoginDataAdapter(reset).getAccountUserName());

        // Signs out locally, then signs in again with the new password to show that it works for a
        // fresh sign-in.
        new LoginDataAdapter(reset).clearAccountData();
        Cloud.signIn("lina", "ln654321");
        assertTrue(CXApplication.isLogin());
    }

    @Test
    public void aPhoneWithoutAccountGetsNoCode() {
        Activity reset = Robolectric.buildActivity(SignInResetPosswordActivity.class).setup().get();
        enter(reset, R.id.reset_pw_user_name_txt, "13912340000");
        reset.findViewById(R.id.reset_pw_get_verification_code).performClick();
        // No code is sent for an unknown number; the refusal shows up only as a toast.
        assertEquals("用户名不存在", Cloud.toastText());
    }
}
