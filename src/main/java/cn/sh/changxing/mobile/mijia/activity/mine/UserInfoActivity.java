/*
 * Hosts the user-info screens as fragments inside one container and switches between them by an
 * enum value. onCreate gets the support fragment manager and opens the main user-info screen.
 * changeFragment maps each UIFragmentType to its fragment class. It reuses an instance found by
 * class name when mFragmentStack exists, or else creates a new one. It then hands over an optional
 * Bundle and shows the fragment in R.id.user_info_container.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import android.os.Bundle;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.fragment.userinfo.UserInfoBindPhoneFragment;
import cn.sh.changxing.mobile.mijia.fragment.userinfo.UserInfoCuttingPicFragment;
import cn.sh.changxing.mobile.mijia.fragment.userinfo.UserInfoFragment;
import cn.sh.changxing.mobile.mijia.fragment.userinfo.UserInfoModifyNicknameFragment;
import cn.sh.changxing.mobile.mijia.fragment.userinfo.UserInfoModifyPWFragment;
import cn.sh.changxing.mobile.mijia.fragment.userinfo.UserInfoResetPWFragment;
import cn.sh.changxing.mobile.mijia.fragment.userinfo.UserInfoViewPhoneFragment;
import cn.sh.changxing.module.http.log.MyLogger;

public class UserInfoActivity extends BaseActivity {
    private final static MyLogger logger = MyLogger.getLogger(UserInfoActivity.class.getSimpleName());

    /**
     * One value per screen, each with its own case in changeFragment; a value added without a case
     * there reaches the default branch and nothing is shown.
     */
    public static enum UIFragmentType {
        FRAGMENT_TYPE_USER_INFO,
        FRAGMENT_TYPE_BIND_PHONE,
        FRAGMENT_TYPE_MODIFY_PW,
        FRAGMENT_TYPE_RESET_PW,
        FRAGMENT_TYPE_MODIFY_NICKNAME,
        FRAGMENT_TYPE_CUTTING_PIC,
        FRAGMENT_TYPE_SHOW_PHONE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // 初始化 Fragment 管理器
        mFragmentManager = getSupportFragmentManager();

        // The first screen opens without arguments.
        changeFragment(UIFragmentType.FRAGMENT_TYPE_USER_INFO);
    }

    public void changeFragment(UIFragmentType targetFragment) {
        // Same as the two-argument form with no Bundle, so a reused instance keeps whatever
        // arguments it already holds.
        changeFragment(targetFragment, null);
    }

    public void changeFragment(UIFragmentType targetFragment, Bundle bundle) {
        BaseFragment fragment = null;

        switch (targetFragment) {
            case FRAGMENT_TYPE_USER_INFO:
                // The lookup is skipped while mFragmentStack is null, and a new fragment is then
                // created; every case below follows the same pattern.
                if (mFragmentStack != null) {
                    fragment = getFragmentByClassName(UserInfoFragment.class.getName());
                }
                if (fragment == null) {
                    fragment = new UserInfoFragment();
                }
                break;

            case FRAGMENT_TYPE_BIND_PHONE:
                if (mFragmentStack != null) {
                    fragment = getFragmentByClassName(UserInfoBindPhoneFragment.class.getName());
                }
                if (fragment == null) {
                    fragment = new UserInfoBindPhoneFragment();
                }
                break;
            case FRAGMENT_TYPE_MODIFY_PW:
                if (mFragmentStack != null) {
                    fragment = getFragmentByClassName(UserInfoModifyPWFragment.class.getName());
                }
                if (fragment == null) {
                    fragment = new UserInfoModifyPWFragment();
                }
                break;

            case FRAGMENT_TYPE_RESET_PW:
                if (mFragmentStack != null) {
                    fragment = getFragmentByClassName(UserInfoResetPWFragment.class.getName());
                }
                if (fragment == null) {
                    fragment = new UserInfoResetPWFragment();
                }
                break;
            case FRAGMENT_TYPE_MODIFY_NICKNAME:
                if (mFragmentStack != null) {
                    fragment = getFragmentByClassName(UserInfoModifyNicknameFragment.class.getName());
                }
                if (fragment == null) {
                    fragment = new UserInfoModifyNicknameFragment();
                }
                break;
            case FRAGMENT_TYPE_CUTTING_PIC:
                if (mFragmentStack != null) {
                    fragment = getFragmentByClassName(UserInfoCuttingPicFragment.class.getName());
                }
                if (fragment == null) {
                    fragment = new UserInfoCuttingPicFragment();
                }
                break;
            case FRAGMENT_TYPE_SHOW_PHONE:
                if (mFragmentStack != null) {
                    fragment = getFragmentByClassName(UserInfoViewPhoneFragment.class.getName());
                }
                if (fragment == null) {
                    fragment = new UserInfoViewPhoneFragment();
                }
                break;

            default:
                break;
        }

        // fragment is null here only when the default branch was taken.
        if (fragment != null) {
            // Fragment 参数传递
            if (bundle != null) {
                // Android's setArguments rejects a fragment that is already active, so an attached
                // instance gets the new values through updateArguments, and a detached one gets
                // the Bundle the normal way.
                if (fragment.isAdded()) {
                    fragment.updateArguments(bundle);
                } else {
                    fragment.setArguments(bundle);
                }
            }

            // showFragment receives the container id and the chosen instance, whether it was
            // reused or newly created.
            showFragment(R.id.user_info_container, fragment);
        }
    }
}
