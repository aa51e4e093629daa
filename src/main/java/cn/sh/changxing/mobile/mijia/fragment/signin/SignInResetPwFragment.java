/*
 * Second step of a password reset: it takes the phone number and verification code passed in the
 * fragment arguments, collects a new password and submits it. The work runs as a chain of
 * callbacks. A confirm click calls resetPassword, and a successful reset logs in with the same
 * phone and the new password. A successful login stores account data and starts a user info query,
 * and a successful query saves the profile fields, broadcasts a success action and finishes the
 * host activity. The loading dialog is shown before the reset and dismissed by the reset failure
 * or either login callback, so the user info query runs with no dialog showing.
 */
package cn.sh.changxing.mobile.mijia.fragment.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInResetPosswordActivity;
import cn.sh.changxing.mobile.mijia.cloud.login.AccountLogin;
import cn.sh.changxing.mobile.mijia.cloud.login.QueryUserInfo;
import cn.sh.changxing.mobile.mijia.cloud.login.ResetPassword;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.QueryUserInfoResBodyEntity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

/**
 * 找回密码第二步
 *
 */
public class SignInResetPwFragment extends BaseFragment implements
        View.OnFocusChangeListener, View.OnClickListener,
        ResetPassword.OnResetPasswordListener, AccountLogin.OnAccountLoginListener,
        QueryUserInfo.OnQueryUserInfoListener {
    private static MyLogger logger = MyLogger.getLogger(SignInResetPwFragment.class.getSimpleName());
    private EditText mEtResetPwd;
    private TextView mConfirm;
    private ImageButton mBack;
    private ImageView mShowPw;
    private ResetPassword mResetPassword;
    /**
     * Filled from the "VERIFY_USER_NAME" argument, which the verification code fragment puts in
     * its bundle once the code check succeeds; later used for both the reset and the login.
     */
    private String mPhone;
    /**
     * Filled from the "VERIFY_V_CODE" argument and sent with the reset request.
     */
    private String mVcode;
    /**
     * True while the password is shown as plain text; flipped by the toggle icon and forced back
     * to false by updateShowPWButton whenever the field becomes empty.
     */
    private boolean mIsShowPW;
    protected DialogLoading mProgressDialog;
    private AccountLogin mAccountLoginReq;
    private LoginDataAdapter mLoginDataAdapter;
    private QueryUserInfo mQueryUserInfo;
    /**
     * Value 0 asks the host activity's changeFragment to show the verification code step again;
     * the other fragment uses 1 to reach this one.
     */
    private final int FRAGMENT_TYPE_GET_VERIFICATION_CODE = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_sign_in_reset_pw, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments bundle must be present, otherwise getString throws a NullPointerException
        // here.
        Bundle bundle=getArguments();
        mVcode=bundle.getString("VERIFY_V_CODE");
        mPhone=bundle.getString("VERIFY_USER_NAME");
        // initView must run first, because setControlObject attaches listeners to the views it
        // looks up.
        initView();
        setControlObject();
    }

    private void initView() {
        View view = getView();
        mIsShowPW = false;
        mLoginDataAdapter = new LoginDataAdapter(mActivity);
        mBack = (ImageButton) view.findViewById(R.id.sign_in_reset_pw_back);
        mConfirm = (TextView) view
                .findViewById(R.id.sign_in_reset_pw_confirm_button);
        mEtResetPwd = (EditText) view.findViewById(R.id.sign_in_reset_pw_txt);
        mShowPw = (ImageView) view.findViewById(R.id.sign_in_reset_pw_show_pw);
        mShowPw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the text in plain form and
                // PasswordTransformationMethod masks it; the icon is swapped so it shows the
                // action the next click will take.
                if (mIsShowPW == false) {
                    mEtResetPwd
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    mShowPw.setImageResource(R.drawable.pic_sign_in_search_pw_hidden_pw_icon);
                    mIsShowPW = true;
                } else {
                    mEtResetPwd
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    mShowPw.setImageResource(R.drawable.pic_sign_in_search_pw_show_pw_icon);
                    mIsShowPW = false;
                }
            }
        });
        // Run once at start-up so an empty field begins with the toggle not clickable.
        updateShowPWButton();
    }

    /**
     * 设置操作对象
     */
    private void setControlObject() {
        mResetPassword = new ResetPassword();
        mResetPassword.setReqResultListener(this);
        mAccountLoginReq = new AccountLogin();
        mAccountLoginReq.setReqResultListener(this);
        mQueryUserInfo = new QueryUserInfo();
        mQueryUserInfo.setReqResultListener(this);
        mConfirm.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mEtResetPwd.setOnFocusChangeListener(this);
        // Every edit re-checks the field, so clearing it disables the toggle and masks the text
        // again.
        mEtResetPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                updateShowPWButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 更新密码是否可见编辑
     */
    private void updateShowPWButton() {
        // With an empty field the toggle can't be clicked and the flag is reset, so text typed
        // next starts masked and the first click reveals it.
        if (StringUtils.isEmpty(mEtResetPwd.getText().toString())) {
            mShowPw.setClickable(false);
            mEtResetPwd
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            mIsShowPW = false;
        } else {
            mShowPw.setClickable(true);
        }
    }

    /**
     * 结束界面
     */
    private void closeActivityToHome() {
        Intent intent = new Intent();
        // Tells any receiver registered for this action that the reset and login finished, before
        // the host activity closes.
        intent.setAction("cn.sh.cx.sign.in.reset.pw.success");
        mActivity.sendBroadcast(intent);
        ((SignInResetPosswordActivity) mActivity).finish();
    }

    @Override
    public void onResetPasswordSuccess() {
        // The password field is read again here, so the login uses whatever the field holds when
        // the reset response arrives.
        String msg = mActivity.getResources().getString(
                R.string.login_reset_password_msg_success);
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        mAccountLoginReq.startAccountLogin(mPhone, mEtResetPwd.getText()
                .toString());
    }

    @Override
    public void onResetPasswordFail(ResponseHead resHead) {
        // Without a response head no server message can be derived, so a generic reset failure
        // string is shown.
        dismissLoadDialog();
        String strErr;
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        } else {
            strErr = mActivity.getResources().getString(
                    R.string.login_account_reset_pwd_fail);
        }
        logger.d("onResetPasswordFail" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_reset_pw_back:
                // This fragment is removed first, then the host is asked to show the first step
                // (type 0).
                mActivity.backToRemoveFragment(SignInResetPwFragment.class
                        .getName());
                ((SignInResetPosswordActivity) mActivity)
                        .changeFragment(FRAGMENT_TYPE_GET_VERIFICATION_CODE);
                break;
            case R.id.sign_in_reset_pw_confirm_button:
                resetPassword();
                break;
            default:
                break;
        }
    }

    /**
     * 重置密码
     */
    private void resetPassword() {
        // Only an empty field blocks submission; the 6 to 20 length rule in onFocusChange just
        // shows a toast.
        if (StringUtils.isEmpty(mEtResetPwd.getText().toString())) {
            String msg = mActivity.getResources().getString(
                    R.string.login_password_edittext_hint);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        } else {
            showLoadDialog();
            // Sends the phone, a fixed "1" argument, the code from step one and the new password;
            // the outcome arrives in onResetPasswordSuccess or onResetPasswordFail.
            mResetPassword.startResetPassword(mPhone, "1", mVcode,
                    mEtResetPwd.getText().toString());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.sign_in_reset_pw_txt:
                // The toast appears only when the field loses focus, is not empty and its length
                // is outside 6 to 20 inclusive: 5 characters warns, 6 or 20 do not, 21 warns.
                if (hasFocus == false
                        && !TextUtils.isEmpty(mEtResetPwd.getText().toString())
                        && (mEtResetPwd.getText().toString().length() < 6 || mEtResetPwd
                        .getText().toString().length() > 20)) {
                    String msg = mActivity.getResources().getString(
                            R.string.login_register_pw_msg_length);
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示加载提示框
     */
    protected void showLoadDialog() {
        // Created on first use and reused after that; a dialog that is already showing is left as
        // it is, and an exception from show() is printed instead of propagating.
        if (mProgressDialog == null)
            mProgressDialog = new DialogLoading(mActivity);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(mActivity
                    .getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消加载提示框
     */
    protected void dismissLoadDialog() {
        // Does nothing when no dialog was ever created or it is already hidden, so any callback
        // can call it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 登陆成功，保存账号信息
     */
    @Override
    public void onAccountLoginSuccess(AccountLoginResBodyEntity loginResBodyEntity) {
        // The login response's account id, token, status and last login time are stored with the
        // phone before the profile query starts; that query ends in onQueryUserInfoSuccess or
        // onQueryUserInfoFail.
        dismissLoadDialog();
        mLoginDataAdapter.setAccountKey(loginResBodyEntity.getAccountId());
        mLoginDataAdapter.setAccountPhone(mPhone);
        mLoginDataAdapter.setAccountData(loginResBodyEntity.getAccessToken(),
                loginResBodyEntity.getAccountStatus(),
                loginResBodyEntity.getLastloginTime());
        //登陆成功后，获取用户信息
        mQueryUserInfo.startQueryUserInfo();
    }

    @Override
    public void onAccountLoginFail(ResponseHead resHead) {
        dismissLoadDialog();
        String strErr;
        // With a response head the host activity is also finished; with none, only the toast is
        // shown and the screen stays open.
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
            ((SignInResetPosswordActivity) mActivity).finish();
        } else {
            strErr = mActivity.getResources().getString(
                    R.string.login_login_fail_error);
        }
        logger.d("onAccountLoginFail:" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    /**
     * 查询用户信息成功完成
     */
    @Override
    public void onQueryUserInfoSuccess(QueryUserInfoResBodyEntity userInfoEntity) {
        dismissLoadDialog();
        // The stored phone is overwritten with the mobile number the server returns, replacing the
        // value saved at login.
        mLoginDataAdapter.setUserName(userInfoEntity.getAccountName());
        mLoginDataAdapter.setAccountGender(userInfoEntity.getGender());
        mLoginDataAdapter.setAccountNickName(userInfoEntity.getNickName());
        mLoginDataAdapter.setAccountPhone(userInfoEntity.getMobile());
        logger.d("Get UserInfo UserName------:" + userInfoEntity.getAccountName());
        logger.d("Get UserInfo Gender------:" + userInfoEntity.getGender());
        logger.d("Get UserInfo NickName------:" + userInfoEntity.getNickName());
        logger.d("Get UserInfo Phone------:" + userInfoEntity.getMobile());
        //查询登陆账号信息成功，登陆成功，结束界面
        closeActivityToHome();
    }

    @Override
    public void onQueryUserInfoFail(ResponseHead resHead) {
        // The account data saved in onAccountLoginSuccess is left in place, and the activity stays
        // open.
        dismissLoadDialog();
        String strErr;
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        } else {
            // Uses the fragment's own getResources rather than mActivity, unlike the other failure
            // handlers.
            strErr = getResources().getString(R.string.login_login_fail);
        }
        logger.d("onQueryUserInfoFail:" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

}
