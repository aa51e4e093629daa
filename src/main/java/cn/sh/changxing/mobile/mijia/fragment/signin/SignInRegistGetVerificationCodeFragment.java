/*
 * First registration step: the user enters a phone number, asks for a verification code, then has
 * the typed code checked by the server. Text watchers enable the get-code and next controls only
 * while the inputs look complete. A TimeCount countdown locks the get-code label for
 * COUNT_DOWN_TIME after each request. A successful check passes the phone number and code in a
 * bundle to the hosting SignInRegistActivity, which switches to the account step through
 * changeFragment with type 1. Request failures show a toast, and the check failure uses a custom
 * top-aligned layout.
 */
package cn.sh.changxing.mobile.mijia.fragment.signin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.mine.LicenseActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInRegistActivity;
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

public class SignInRegistGetVerificationCodeFragment extends BaseFragment implements View.OnClickListener,
    GetVerifyCode.OnGetVerifyCodeListener, CheckVerifyCode.OnCheckVerifyCodeListener{
    private static MyLogger logger = MyLogger.getLogger(SignInRegistGetVerificationCodeFragment.class.getSimpleName());

    /**
     * Length of the get-code lockout in milliseconds. With the 1000 ms tick it gives about sixty
     * updates, each showing the whole seconds left.
     */
    public static final int COUNT_DOWN_TIME = 60000;

    protected DialogLoading mProgressDialog;

    /**
     * Kept from onCreateView only as the parent for inflating the custom failure toast layout.
     */
    private ViewGroup mContainer;
    private EditText mPhoneNum;
    private Button mNext;
    private TextView mGetVerification;
    private EditText mCode;
    private TextView mLogin;
    private TextView mLicense;
    private TimeCount mTimeCount;

    private GetVerifyCode mGetVerifyCode;
    private CheckVerifyCode mCheckVerifyCode;

    /**
     * Phone and code captured when the check request is sent. onCheckVerifCodeSuccess forwards
     * them to the account step.
     */
    private String mResPhone;
    private String mResVcode;

    /**
     * Type value passed to changeFragment to show the account step.
     */
    private final int FRAGMENT_TYPE_REGIST = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_in_regist_get_verification_code, container, false);
        mContainer = container;
        return view;
    }



    /**
     * Static so the static nested TimeCount can reach resources. It is set in onActivityCreated,
     * before any countdown can start.
     */
    private static Context mContex;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mContex = mActivity;

        // Views must be looked up before setControlObject attaches listeners to them.
        getControlObject();
        setControlObject();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logger.d("onDestroyView...");
    }

    private void getControlObject(){
        View view = getView();
        mLogin = (TextView)view.findViewById(R.id.regist_login);
        mLicense = (TextView)view.findViewById(R.id.regist_user_agreement);
        mPhoneNum = (EditText)view.findViewById(R.id.regist_user_name_txt);
        mCode = (EditText)view.findViewById(R.id.regist_password_txt);
        mGetVerification = (TextView)view.findViewById(R.id.regist_get_verification_code);
        mNext = (Button)view.findViewById(R.id.regist_next_button);
        // One timer drives the countdown on the get-code label, ticking once per second over
        // COUNT_DOWN_TIME.
        mTimeCount = new TimeCount(COUNT_DOWN_TIME, 1000, mGetVerification);
    }

    private void setControlObject(){
        mLogin.setOnClickListener(this);
        mGetVerification.setOnClickListener(this);
        mLicense.setOnClickListener(this);
        mNext.setOnClickListener(this);
        
        mGetVerifyCode = new GetVerifyCode();
        mGetVerifyCode.setReqResultListener(this);
        mCheckVerifyCode = new CheckVerifyCode();
        mCheckVerifyCode.setReqResultListener(this);

        mPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The get-code control enables only for a non-empty number that FileUtils accepts,
                // and next also needs a non-empty code. A failing number disables both and greys
                // their text.
                if(StringUtils.isNotEmpty(mPhoneNum.getText().toString().trim())
                        && FileUtils.checkPhoneNumberContent(mPhoneNum.getText().toString())) {
                    mGetVerification.setEnabled(true);
                    mGetVerification.setTextColor(mActivity.getResources().getColor(R.color.white));
                    if(StringUtils.isNotEmpty(mCode.getText().toString().trim())) {
                        mNext.setEnabled(true);
                        mNext.setTextColor(mActivity.getResources().getColor(R.color.white));
                    }
                }
                else{
                    mGetVerification.setEnabled(false);
                    mGetVerification.setTextColor(mActivity.getResources().getColor(R.color.gray_white));
                    mNext.setEnabled(false);
                    mNext.setTextColor(mActivity.getResources().getColor(R.color.gray_white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here the number only needs a trimmed length of 11. The full pattern check runs
                // later in nextToRegist, before any request is sent.
                if(StringUtils.isNotEmpty(mCode.getText().toString().trim())
                        && StringUtils.isNotEmpty(mPhoneNum.getText().toString().trim())
                        && mPhoneNum.getText().toString().trim().length() == 11){
                    mNext.setEnabled(true);
                    mNext.setTextColor(mActivity.getResources().getColor(R.color.white));
                }
                else{
                    mNext.setEnabled(false);
                    mNext.setTextColor(mActivity.getResources().getColor(R.color.gray_white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.regist_get_verification_code:
                // "01" is the module type sent with the get-code request; the check request in
                // nextToRegist sends the same value.
                getVerifCode("01");
                break;
            case R.id.regist_next_button:
                nextToRegist();
                break;
            case R.id.regist_user_agreement:
                startActivity(new Intent(mActivity, LicenseActivity.class));
                break;
            case R.id.regist_login:
                Intent intent = new Intent(mActivity, SignInActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * The countdown starts before the request is sent, so the label locks even if the request
     * later fails. An invalid number shows a toast and starts neither the timer nor the request.
     */
    private void getVerifCode(String moduleType){
        if(!checkPhoneNumberContent(mPhoneNum.getText().toString())){
            mTimeCount.start();
            mGetVerifyCode.startGetVerifCode(mPhoneNum.getText().toString(), moduleType, "", true);
        }
    }

    private void nextToRegist(){
        mResPhone = "";
        mResVcode = "";

        // Both checks return true on rejection after showing a toast. The request goes out only
        // when the number matches the pattern and the code is non-empty.
        if(!checkPhoneNumberContent(mPhoneNum.getText().toString()))
        {
            if(!checkVerifyCodeContent(mCode.getText().toString())){
                showLoadDialog();
                mResPhone = mPhoneNum.getText().toString();
                mResVcode = mCode.getText().toString();
                mCheckVerifyCode.startCheckVerifyCode(mResPhone, "", "01", mResVcode, true);
            }
        }

    }

    private Boolean checkPhoneNumberContent(String content){
        // Accepts 11 digits starting with 1 whose second digit is 3 to 9. For example, 13812345678
        // passes, while 12812345678 and the ten-digit 1381234567 fail.
        String regular = "^1[3-9]\\d{9}$";
        Pattern pattern = Pattern.compile(regular);
        Matcher matcher = pattern.matcher(content);
        Boolean isReturn = false;

        // Empty is tested first, so a blank field gets the hint toast rather than the format
        // error.
        if(StringUtils.isEmpty(content))
        {
            String msg = mActivity.getResources().getString(R.string.login_account_phone_edittext_hint);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            isReturn = true;
        }
        else if(!matcher.matches()){
            String msg = mActivity.getResources().getString(R.string.login_account_phone_error_msg);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            isReturn = true;
        }

        return isReturn;
    }

    private Boolean checkVerifyCodeContent(String content){
        Boolean isReturn = false;
        // Only emptiness is tested, without trimming, so a code of spaces passes here and goes to
        // the server.
        if(StringUtils.isEmpty(content))
        {
            String msg = mActivity.getResources().getString(R.string.login_account_input_vcode_hint);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            isReturn = true;
        }

        return isReturn;
    }

    @Override
    public void onGetVerifyCodeSuccess() {
        logger.d("onGetVerifyCodeSuccess");
    }

    /**
     * A failed code request only shows a toast; the countdown started in getVerifCode keeps
     * running until it finishes.
     */
    @Override
    public void onGetVerifyCodeFail(ResponseHead resHead) {
        String strErr;
        if(resHead != null){
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        }else {
            strErr = mActivity.getResources().getString(R.string.login_get_vcode_fail);
        }

        logger.d("onGetVerifyCodeFail" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }



    @Override
    public void onCheckVerifCodeSuccess() {

        dismissLoadDialog();
        // These keys match the ones SignInRegistFragment reads from its arguments, so a change
        // here needs the same change there.
        Bundle bundle = new Bundle();
        bundle.putString("BIND_PHONE_NUMBER", mResPhone);
        bundle.putString("BIND_V_CODE", mResVcode);

        Toast.makeText(mActivity, R.string.login_bind_phone_number_success, Toast.LENGTH_SHORT).show();

        ((SignInRegistActivity)mActivity).changeFragment(FRAGMENT_TYPE_REGIST, bundle);
    }

    @Override
    public void onChecVerifCodeFail(ResponseHead resHead) {

        dismissLoadDialog();

        String strErr;
        if(resHead != null){
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        }else {
            strErr = mActivity.getResources().getString(R.string.login_check_vcode_status_fail);
        }

        logger.d("onChecVerifCodeFail" + strErr);
        Toast toast = Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT);
        // Replaces the default toast view with layout_my_toast. The layout spans the top of the
        // screen with a dark gray background and is inflated against mContainer without being
        // attached to it.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_my_toast, mContainer, false);
        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.my_toast_layout);
        layout.setBackgroundColor(mActivity.getResources().getColor(R.color.line_dark_gray));
        TextView tv = (TextView)view.findViewById(R.id.my_toast_text);
        tv.setText(strErr);
        toast.setView(view);
        toast.show();
    }

    /**
     * Disables the given label on each tick and writes the seconds left into it. onFinish
     * re-enables the label with its fixed text. Being static, it reaches resources through the
     * static mContex.
     */
    public static class TimeCount extends CountDownTimer
    {
        TextView tvContent;
        public TimeCount(long millisInFuture, long countDownInterval, TextView tv)
        {
            super(millisInFuture, countDownInterval);
            tvContent = tv;
        }
        @Override
        public void onFinish()
        {
            tvContent.setText("获取验证码");
            tvContent.setEnabled(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            tvContent.setEnabled(false);
            // Integer division drops the fraction, so 45500 ms left shows "45s".
            tvContent.setText(new StringBuilder().append(millisUntilFinished / 1000).append("s").toString());
            tvContent.setTextColor(mContex.getResources().getColor(R.color.white));
        }
    }

    /**
     * Creates the dialog on first use and shows it only if it is not already showing, so repeated
     * taps on next do not stack dialogs. A failing show is caught and its stack trace printed.
     */
    protected void showLoadDialog() {
        if ( null == mProgressDialog ) {
            mProgressDialog = new DialogLoading( mActivity );
        }
        if ( ! mProgressDialog.isShowing() ) {
            mProgressDialog.setMessage(mActivity.getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    protected void dismissLoadDialog() {
        if ( null != mProgressDialog && mProgressDialog.isShowing() ) {
            mProgressDialog.dismiss();
        }
    }
}
