/*
 * Checks registration against the Cloud stub in two steps: a phone number with its SMS code, then
 * a user name and password. One test registers and expects both screens to close, the user signed
 * in and the new account stored. The other expects three refusals with their toasts: a phone
 * already bound, a wrong code and a taken user name.
 */
package cn.sh.changxing.mobile.mijia.activity.signin;

import static cn.sh.changxing.mobile.mijia.Cloud.enter;
import static cn.sh.changxing.mobile.mijia.Cloud.finished;
import static cn.sh.changxing.mobile.mijia.Cloud.shown;
import static cn.sh.changxing.mobile.mijia.Cloud.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.sh.changxing.mobile.mijia.AppLauncher;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Cloud;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.stub.tsp.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registering with a phone number, its SMS code, a user name and a password. */
@RunWith(RobolectricTestRunner.class)
public class SignInRegistActivityTest {

    /**
     * Started before each test and stopped after it.
     */
    private Cloud cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new Cloud().start();
        // Stored account data is cleared so each test starts signed out.
        new LoginDataAdapter(CXApplication.getInstance()).clearAccountData();
    }

    @After
    public void stopCloud() throws Exception {
        cloud.stop();
    }

    @Test
    public void registerWithPhoneAndCodeThenSignedIn() {
        Activity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.sign_in_regist).performClick();
        Activity regist = AppLauncher.start(shadowOf(signIn).getNextStartedActivity());

        // The phone number goes into the first step's user name field.
        enter(regist, R.id.regist_user_name_txt, "13912345678");
        regist.findViewById(R.id.regist_get_verification_code).performClick();
        // Cloud.smsCode returns the code sent for this phone, and the code goes into the field
        // with the password id.
        enter(regist, R.id.regist_password_txt, Cloud.smsCode("13912345678"));
        regist.findViewById(R.id.regist_next_button).performClick();
        // The second step counts as reached once the user name field of that step is shown.
        assertTrue("code accepted", Cloud.waitFor(shown(regist, R.id.set_user_name_txt), 5000));

        enter(regist, R.id.set_user_name_txt, "zhaolei");
        enter(regist, R.id.set_password_txt, "zl123456");
        regist.findViewById(R.id.regist_confirm_button).performClick();
        assertTrue("registered", Cloud.waitFor(finished(regist), 5000));
        assertTrue(CXApplication.isLogin());
        // A finished registration must also finish the sign-in screen that opened it.
        assertTrue("the sign-in screen closes too", signIn.isFinishing());
        User user = cloud.tsp.findUser("zhaolei");
        assertNotNull(user);
        assertEquals("13912345678", user.mobile);
        assertEquals("zl123456", user.password);
        // The new user name is stored as the signed-in account.
        assertEquals("zhaolei", new LoginDataAdapter(regist).getAccountUserName());
    }

    @Test
    public void wrongCodeTakenPhoneAndTakenNameAreRefusedWithTheirMessages() throws Exception {
        Activity regist = Robolectric.buildActivity(SignInRegistActivity.class).setup().get();
        enter(regist, R.id.regist_user_name_txt, "13800000001");
        regist.findViewById(R.id.regist_get_verification_code).performClick();
        // The number 13800000001 is already bound, so no code is sent and the toast says so.
        assertEquals("手机号已被绑定", toastText());

        enter(regist, R.id.regist_user_name_txt, "13912345679");
        regist.findViewById(R.id.regist_get_verification_code).performClick();
        String code = Cloud.smsCode("13912345679");
        // A wrong code is made from the real one: "000000" if the real code differs from it,
        // otherwise "111111", so it can never match.
        enter(regist, R.id.regist_password_txt, code.equals("000000") ? "111111" : "000000");
        regist.findViewById(R.id.regist_next_button).performClick();
        assertEquals("验证码错误", toastText());
        // Checked at once: the second step must not be shown after a wrong code.
        assertFalse(shown(regist, R.id.set_user_name_txt).call());

        enter(regist, R.id.regist_password_txt, code);
        regist.findViewById(R.id.regist_next_button).performClick();
        assertTrue(Cloud.waitFor(shown(regist, R.id.set_user_name_txt), 5000));
        enter(regist, R.id.set_user_name_txt, "zhangwei");
        enter(regist, R.id.set_password_txt, "zw000000");
        regist.findViewById(R.id.regist_confirm_button).performClick();
        // The name "zhangwei" is taken, so registration is refused.
        assertEquals("用户名已被注册", toastText());
        assertFalse(CXApplication.isLogin());
        // The stub must still hold 3 users, so none of the refused steps added an account.
        assertEquals(3, cloud.tsp.users.size());
    }
}
