/*
 * First step of a password reset: the user enters a phone number, requests an SMS code, types the
 * code and presses Next to have it checked by the server. When the check succeeds, the phone and
 * code go into a Bundle under "VERIFY_USER_NAME" and "VERIFY_V_CODE", and the host activity
 * switches to the new password fragment (type 1). Text watchers enable or disable the get-code and
 * Next buttons as the fields change. The click handlers validate again through
 * checkPhoneNumberContent and checkVerifyCodeContent, which report problems by toast. A TimeCount
 * countdown disables the get-code button for sixty seconds after each request, and the loading
 * dialog is shown only around the code check.
 */
package cn.sh.changxing.mobile.mijia.fragment.signin;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInResetPosswordActivity;
import cn.sh.changxing.mobile.mijia.cloud.login.CheckVerifyCode;
import cn.sh.changxing.mobile.mijia.cloud.login.GetVerifyCode;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码获得验证码界面
 *
 */
public class SignInResetPwGetVerificationCodeFragment extends BaseFragment
        implements View.OnClickListener, GetVerifyCode.OnGetVerifyCodeListener,
        CheckVerifyCode.OnCheckVerifyCodeListener {
    private static MyLogger logger = MyLogger
            .getLogger(SignInResetPwGetVerificationCodeFragment.class
                    .getSimpleName());
    private ImageButton mBack;
    private TextView mNext;
    private EditText mPhoneNum;
    private EditText mCode;
    private TextView mGetVerification;
    private GetVerifyCode mGetVerifyCode;
    private CheckVerifyCode mCheckVerifyCode;
    /*
     * mResPhone 待校验的手机号 mResVcode 待校验的验证码
     */
    private String mResPhone;
    private String mResVcode;
    /**
     * 60 * 1000 = 60000 ms; with the 1000 ms interval passed in initView the countdown ticks about
     * once a second for a minute.
     */
    public static final int COUNT_DOWN_TIME = 60 * 1000;// 一分钟倒计时
    /**
     * Static, so it is shared by every instance and holds the host activity set by the most recent
     * onActivityCreated.
     */
    public static Context mContext;
    private TimeCount mTimeCount;
    protected DialogLoading mProgressDialog;
    /**
     * Value 1 asks the host activity's changeFragment to show the new password fragment.
     */
    private final int FRAGMENT_TYPE_RESET_PW = 1;
    /**
     * Kept from onCreateView to serve as the layout parent when the custom error toast is
     * inflated.
     */
    private ViewGroup mContainer;
    private RelativeLayout mTitleLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_sign_in_reset_pw_get_verification_code,
                container, false);
        mContainer = container;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = mActivity;
        initView();
        setControlObject();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.d("onDestroyView...");
    }

    /**
     * 初始化界面
     */
    private void initView() {
        View view = getView();
        mBack = (ImageButton) view.findViewById(R.id.reset_password_back);
        mNext = (TextView) view.findViewById(R.id.reset_pw_next_button);
        mPhoneNum = (EditText) view.findViewById(R.id.reset_pw_user_name_txt);
        mCode = (EditText) view.findViewById(R.id.reset_pw_password_txt);
        mGetVerification = (TextView) view
                .findViewById(R.id.reset_pw_get_verification_code);
        // One timer is bound to the get-code view for the fragment's lifetime; getVerifCode starts
        // it for each request.
        mTimeCount = new TimeCount(COUNT_DOWN_TIME, 1000, mGetVerification);
        mTitleLayout = (RelativeLayout) view
                .findViewById(R.id.reset_password_title);
    }

    /**
     * 设置操作对象
     */
    private void setControlObject() {
        mGetVerification.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mGetVerifyCode = new GetVerifyCode();
        mGetVerifyCode.setReqResultListener(this);
        mCheckVerifyCode = new CheckVerifyCode();
        mCheckVerifyCode.setReqResultListener(this);
        mPhoneNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The get-code button is enabled when the phone is non-blank and passes
                // FileUtils.checkPhoneNumberContent; Next is enabled only if the code is also
                // non-blank, and is otherwise left unchanged here. An invalid phone disables both
                // and greys Next.
                if (StringUtils.isNotEmpty(mPhoneNum.getText().toString()
                        .trim())
                        && FileUtils.checkPhoneNumberContent(mPhoneNum
                        .getText().toString())) {
                    mGetVerification.setEnabled(true);
                    if (StringUtils.isNotEmpty(mCode.getText().toString()
                            .trim())) {
                        mNext.setEnabled(true);
                        mNext.setTextColor(mActivity.getResources().getColor(
                                R.color.sd_mate_publish_team_publish_btn_text_color));
                    }
                } else {
                    mGetVerification.setEnabled(false);
                    mNext.setEnabled(false);
                    mNext.setTextColor(mActivity.getResources().getColor(
                            R.color.dark_line_gray));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Here Next depends on a non-blank code and a trimmed phone of exactly 11
                // characters, without the FileUtils check: "13812345678" with code "1234" enables
                // it.
                if (StringUtils.isNotEmpty(mCode.getText().toString().trim())
                        && StringUtils.isNotEmpty(mPhoneNum.getText()
                        .toString().trim())
                        && mPhoneNum.getText().toString().trim().length() == 11) {
                    mNext.setEnabled(true);
                    mNext.setTextColor(mActivity.getResources().getColor(
                            R.color.sd_mate_publish_team_publish_btn_text_color));
                } else {
                    mNext.setEnabled(false);
                    mNext.setTextColor(mActivity.getResources().getColor(
                            R.color.dark_line_gray));
                }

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
     * 验证码查询成功后
     */
    @Override
    public void onCheckVerifCodeSuccess() {
        // The bundle keys match those read in SignInResetPwFragment.onActivityCreated; mResPhone
        // and mResVcode hold the values set in nextToResetPW.
        dismissLoadDialog();
        Bundle bundle = new Bundle();
        bundle.putString("VERIFY_USER_NAME",
                mResPhone);
        bundle.putString("VERIFY_V_CODE", mResVcode);
        Toast.makeText(mActivity, R.string.login_bind_phone_number_success,
                Toast.LENGTH_SHORT).show();
        ((SignInResetPosswordActivity) mActivity).changeFragment(
                FRAGMENT_TYPE_RESET_PW, bundle);
    }

    @Override
    public void onChecVerifCodeFail(ResponseHead resHead) {
        dismissLoadDialog();
        String strErr;
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        } else {
            strErr = mActivity.getResources().getString(
                    R.string.login_check_vcode_status_fail);
        }
        logger.d("onChecVerifCodeFail" + strErr);
        // The custom toast is pinned to the top, stretched to full width and shifted down by the
        // title bar's height so it appears just below the title.
        int height = mTitleLayout.getHeight();
        Toast toast = Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, height);
        // mContainer only supplies layout parameters; passing false keeps the toast view from
        // being attached to it.
        View layout = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_my_toast, mContainer, false);
        RelativeLayout toastLayout = (RelativeLayout) layout
                .findViewById(R.id.my_toast_layout);
        TextView toastText = (TextView) layout.findViewById(R.id.my_toast_text);
        toastLayout.setBackgroundColor(mActivity.getResources().getColor(
                R.color.line_dark_gray));
        toastText.setText(strErr);
        toast.setView(layout);
        toast.show();
    }

    /**
     * 验证码获取完成
     */
    @Override
    public void onGetVerifyCodeSuccess() {
        // Only logs; the countdown was already started before the request was sent.
        logger.d("onGetVerifyCodeSuccess");
    }

    @Override
    public void onGetVerifyCodeFail(ResponseHead resHead) {
        // No dialog is dismissed here because getVerifCode never shows one.
        String strErr;
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        } else {
            strErr = mActivity.getResources().getString(
                    R.string.login_get_vcode_fail);
        }
        logger.d("onGetVerifyCodeFail" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_back:
                ((SignInResetPosswordActivity) mActivity).finish();
                break;
            case R.id.reset_pw_get_verification_code:
                // "03" is also sent by nextToResetPW with the check request, so both requests
                // carry the same value.
                getVerifCode("03");
                break;
            case R.id.reset_pw_next_button:
                nextToResetPW();
                break;
            default:
                break;
        }

    }

    /**
     * 获得验证码
     */
    private void getVerifCode(String value) {
        // checkPhoneNumberContent returns true for an invalid number, so the negation lets only a
        // valid number through. The countdown starts before the request, and a failed request does
        // not stop it.
        if (!checkPhoneNumberContent(mPhoneNum.getText().toString())) {
            mTimeCount.start();
            mGetVerifyCode.startGetVerifCode(mPhoneNum.getText()
                    .toString(), value, "", true);
        }
    }

    /**
     * 验证手机号码是否符合要求，不符合时返回true
     */
    private Boolean checkPhoneNumberContent(String content) {
        boolean bRet = false;
        String msg;
        // Requires exactly 11 digits starting with 1 and then 3 to 9: "13812345678" matches,
        // "12812345678" fails on the second digit and the 10-digit "1381234567" fails on length.
        Pattern p = Pattern
                .compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(content);
        // The empty case is tested before the pattern so it gets its own hint message instead of
        // the format error.
        if (StringUtils.isEmpty(content)) {
            msg = mActivity.getResources().getString(
                    R.string.login_account_phone_edittext_hint);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            bRet = true;
        } else if (!m.matches()) {
            msg = mActivity.getResources().getString(
                    R.string.login_account_phone_error_msg);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            bRet = true;
        }
        return bRet;
    }

    /**
     * 跳转到下一步，重置密码
     */
    private void nextToResetPW() {
        // Cleared first so a failed validation leaves no values from an earlier attempt.
        mResPhone = "";
        mResVcode = "";
        // The || stops at an invalid phone, so the code is not checked and only one toast appears.
        if (checkPhoneNumberContent(mPhoneNum.getText().toString())
                || checkVerifyCodeContent(mCode.getText().toString())) {
            return;
        }
        showLoadDialog();
        mResPhone = mPhoneNum.getText().toString();
        mResVcode = mCode.getText().toString();
        // The fields are captured before the request so onCheckVerifCodeSuccess forwards exactly
        // what was checked; the result arrives in onCheckVerifCodeSuccess or onChecVerifCodeFail.
        mCheckVerifyCode.startCheckVerifyCode(mResPhone, "", "03", mResVcode,
                true);
    }

    /**
     * 验证验证码是否符合要求，为空时返回true
     */
    private Boolean checkVerifyCodeContent(String content) {
        boolean bRet = false;
        String msg;
        // Only emptiness is tested; length and content of the code are left to the server check.
        if (StringUtils.isEmpty(content)) {
            msg = mActivity.getResources().getString(
                    R.string.login_account_input_vcode_hint);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            bRet = true;
        }
        return bRet;
    }

    /**
     * 显示加载提示框
     */
    protected void showLoadDialog() {
        // Created on first use and reused; an exception from show() is printed instead of
        // propagating.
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
        // Does nothing when no dialog exists or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Countdown that drives one TextView: each tick disables it and shows the whole seconds left,
     * and finishing restores the label and enables it again.
     */
    public static class TimeCount extends CountDownTimer {
        TextView tvContent;

        public TimeCount(long millisInFuture, long countDownInterval,
                         TextView tv) {
            super(millisInFuture, countDownInterval);
            tvContent = tv;
        }

        @Override
        public void onFinish() {
            tvContent.setText("获取验证码");
            tvContent.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvContent.setEnabled(false);
            // Integer division drops the fraction: 42800 ms left shows "42s".
            tvContent.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
