/*
 * Runs the registration screen, which shows one fragment at a time in a single container. It opens
 * on the verification-code step. Callers use changeFragment to move to the registration step,
 * optionally with arguments. A fragment already present in the fragment stack is reused instead of
 * being created again.
 */
package cn.sh.changxing.mobile.mijia.activity.signin;

import android.os.Bundle;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.fragment.signin.SignInRegistFragment;
import cn.sh.changxing.mobile.mijia.fragment.signin.SignInRegistGetVerificationCodeFragment;
import cn.sh.changxing.module.http.log.MyLogger;

/**
 * 注册
 */
public class SignInRegistActivity extends BaseActivity {
    private static MyLogger logger = MyLogger.getLogger(SignInRegistActivity.class.getSimpleName());

    /**
     * 获取验证码页面
     */
    private final int FRAGMENT_TYPE_GET_VERIFICATION_CODE = 0;
    /**
     * 注册页面
     */
    private final int FRAGMENT_TYPE_REGIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_regist);
        // Assigned before the first changeFragment call, which shows a fragment.
        mFragmentManager = getSupportFragmentManager();
        changeFragment(FRAGMENT_TYPE_GET_VERIFICATION_CODE);
    }

    /**
     * Switches to the indexed step with no arguments.
     */
    public void changeFragment(int index) {
        changeFragment(index, null);
    }

    /**
     * Looks the fragment up by class name when a fragment stack exists, and creates a new one
     * otherwise. For example, index 1 finds or creates SignInRegistFragment. An unknown index
     * leaves the fragment null, so nothing changes. Non-null arguments are applied to reused
     * fragments as well.
     */
    public void changeFragment(int index, Bundle args) {
        BaseFragment fragment = null;
        switch (index) {
        case FRAGMENT_TYPE_GET_VERIFICATION_CODE:
            if (mFragmentStack != null) {
                fragment = getFragmentByClassName(SignInRegistGetVerificationCodeFragment.class.getName());
            }
            if (fragment == null) {
                fragment = new SignInRegistGetVerificationCodeFragment();
            }
            break;
        case FRAGMENT_TYPE_REGIST:
            if (mFragmentStack != null) {
                fragment = getFragmentByClassName(SignInRegistFragment.class.getName());
            }
            if (fragment == null) {
                fragment = new SignInRegistFragment();
            }
            break;

        default:
            break;
        }

        if (fragment != null) {
            if (args != null)
                fragment.setArguments(args);

            showFragment(R.id.sign_in_regist_container, fragment);
        }
    }

}
