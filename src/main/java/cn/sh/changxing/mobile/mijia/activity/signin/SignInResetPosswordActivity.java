/*
 * Runs the password-reset flow in one container, starting on the verification-code step and
 * switching steps through changeFragment. Each step's fragment is taken from the inherited
 * fragment stack when one is found there; otherwise a new one is created. An optional Bundle
 * becomes the fragment's arguments before it is shown in the container.
 */
package cn.sh.changxing.mobile.mijia.activity.signin;

import android.os.Bundle;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.fragment.signin.SignInResetPwFragment;
import cn.sh.changxing.mobile.mijia.fragment.signin.SignInResetPwGetVerificationCodeFragment;
import cn.sh.changxing.module.http.log.MyLogger;

public class SignInResetPosswordActivity extends BaseActivity {

    private static MyLogger logger = MyLogger
            .getLogger(SignInResetPosswordActivity.class.getSimpleName());

    /**
     * Step codes accepted by changeFragment; any other value leaves showFragment null, so nothing
     * is shown and the current fragment stays.
     */
    private final int FRAGMENT_TYPE_GET_VERIFICATION_CODE = 0;
    private final int FRAGMENT_TYPE_RESET_PW = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_reset_pw);
        mFragmentManager = getSupportFragmentManager();
        changeFragment(FRAGMENT_TYPE_GET_VERIFICATION_CODE);
    }

    public void changeFragment(int fragmentType) {
        changeFragment(fragmentType,null);
    }
    public void changeFragment(int fragmentType, Bundle bundle) {
        BaseFragment showFragment = null;

        switch(fragmentType) {
            case FRAGMENT_TYPE_GET_VERIFICATION_CODE:
                // The lookup runs only when the inherited stack exists; with a null stack, or no
                // match in it, a fresh fragment is created below.
                if(mFragmentStack != null) {
                    showFragment = getFragmentByClassName(SignInResetPwGetVerificationCodeFragment.class.getName());
                }
                if (showFragment == null) {
                    showFragment = new SignInResetPwGetVerificationCodeFragment();
                }
                break;
            case FRAGMENT_TYPE_RESET_PW:
                if(mFragmentStack != null) {
                    showFragment = getFragmentByClassName(SignInResetPwFragment.class.getName());
                }
                if (showFragment == null) {
                    showFragment = new SignInResetPwFragment();
                }
                break;
        }

        if (showFragment != null) {
            // A null bundle skips setArguments, so a reused fragment keeps the arguments it was
            // given before.
            if(bundle != null) {
                showFragment.setArguments(bundle);
            }
            showFragment(R.id.sign_in_reset_pw_container, showFragment);
        }
    }

}
