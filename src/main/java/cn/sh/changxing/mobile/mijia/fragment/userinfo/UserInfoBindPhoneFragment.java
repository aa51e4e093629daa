/*
 * Runs a screen that binds a phone number to the account, or replaces the bound one when a
 * "phoneNum" argument is present. A valid 11-digit number enables the code button; tapping it
 * starts a 60-second countdown and requests a code. Next validates both fields, shows a loading
 * dialog and checks the code online; that success callback submits the binding. mResPhone and
 * mResVcode carry the checked values between these steps. On bind success the phone is stored
 * locally, and the screen moves to the phone display, the password reset screen or user info,
 * depending on oldPhone and NEED_SET_PW.
 */
package cn.sh.changxing.mobile.mijia.fragment.userinfo;

import android.content.res.Resources;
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
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity;
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity.UIFragmentType;
import cn.sh.changxing.mobile.mijia.cloud.login.CheckVerifyCode;
import cn.sh.changxing.mobile.mijia.cloud.login.GetVerifyCode;
import cn.sh.changxing.mobile.mijia.cloud.login.PhoneBind;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.KeyBoardUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: UserInfoBindPhoneFragment
 * @Description: 用户绑定手机号界面
 */
public class UserInfoBindPhoneFragment extends BaseFragment implements
        View.OnClickListener, GetVerifyCode.OnGetVerifyCodeListener, CheckVerifyCode.OnCheckVerifyCodeListener,
        PhoneBind.OnPhoneBindListener {

    private EditText mPhoneEd; // 手机号输入框
    private EditText mCodeEd; // 验证码输入框
    private TextView mGetCodeButton; // 获取验证码按钮
    /**
     * Drives the code button's label and enabled state for COUNT_DOWN_TIME after each code
     * request.
     */
    private TimeCount mTimeCount;
    /**
     * Used only to store the newly bound phone once binding succeeds.
     */
    private LoginDataAdapter mLoginDataAdapt;

    private ImageButton mBack; // 返回按钮
    private TextView mNext; // 下一步按钮

    /**
     * Each of these three request objects reports back to this fragment through the listener
     * methods below, which are registered in setControlObject.
     */
    private GetVerifyCode mGetVerifyCode;// 获取验证码
    private CheckVerifyCode mCheckVerifyCode; // 在线验证验证码
    private PhoneBind mPhoneBind; // 绑定手机号

    /** 是否需要设置密码 */
    private boolean mNeedSetPw = false;

    /** 界面标题布局 */
    private RelativeLayout mTitleLayout = null;
    /** 界面Toast布局 */
    private ViewGroup mContainer;
    /** 验证结果返回手机号码 */
    private String mResPhone;
    /** 验证结果返回验证码 */
    private String mResVcode;

    private static MyLogger logger = MyLogger.getLogger(UserInfoBindPhoneFragment.class
            .getSimpleName());

    /**
     * Milliseconds; with 1000 ms ticks the button counts down one second at a time.
     */
    public static final int COUNT_DOWN_TIME = 60000;

    private DialogLoading mProgressDialog;// 等待动画框

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so the custom toast layouts can be inflated against this parent without being
        // attached to it.
        this.mContainer = container;
        return inflater.inflate(R.layout.fragment_user_info_bind_phone,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty "phoneNum" switches the screen to change mode; without arguments the
        // defaults keep it in first-bind mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNeedSetPw = bundle.getBoolean("NEED_SET_PW", false);
            oldPhone = bundle.getString("phoneNum");
        }
        // Controls must be looked up before setControlObject wires them, and showToast needs
        // mTitleLayout from this lookup.
        getControlObject();
        setControlObject();
        // The prompt toast appears only when binding a first number, not when changing one.
        if(FileUtils.isTextEmpty(oldPhone)) {
            showToast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @Title: getControlObject
     * @Description: 获取界面控件
     */
    private void getControlObject() {
        // onActivityCreated runs after onCreateView, so the inflated view is available here.
        View view = getView();
        mBack = (ImageButton) view.findViewById(R.id.bind_phone_back);
        mNext = (TextView) view.findViewById(R.id.bind_phone_next_button);
        mPhoneEd = (EditText) view.findViewById(R.id.bind_phone_user_name_txt);
        mCodeEd = (EditText) view.findViewById(R.id.bind_phone_code_txt);
        mGetCodeButton = (TextView) view
                .findViewById(R.id.bind_phone_get_verification_code);
        // Ticks every 1000 ms and writes straight to mGetCodeButton.
        mTimeCount = new TimeCount(COUNT_DOWN_TIME, 1000, mGetCodeButton);
        mLoginDataAdapt = new LoginDataAdapter(mActivity);
        mTitleLayout = (RelativeLayout) view
                .findViewById(R.id.bind_phone_title);
        mTitle = (TextView) view.findViewById(R.id.bind_phone_title_text);
    }

    /**
     * Assigned in getControlObject; updateArguments reads it only after checking isAdded.
     */
    private TextView mTitle; // 标题
    /**
     * Starts empty, so the fragment is in first-bind mode until arguments carry a phone.
     */
    private String oldPhone = "";
    /**
     * @Title: setControlObject
     * @Description: 设定控件对象
     */
    private void setControlObject() {
        //设置界面文字和输入框hint
        if(FileUtils.isTextEmpty(oldPhone)) {
            // Title and hint depend on the mode, matching the wording updateArguments sets later.
            mTitle.setText(R.string.mine_user_bind_phone);
            mPhoneEd.setHint(R.string.login_phone_number);
        } else {
            mTitle.setText(R.string.mine_user_change_bind_phone);
            mPhoneEd.setHint(R.string.phone_new_num_edittext_hint);
        }

        mBack.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mGetCodeButton.setOnClickListener(this);
        // 获取验证码
        mGetVerifyCode = new GetVerifyCode();
        // Code request results arrive in onGetVerifyCodeSuccess and onGetVerifyCodeFail.
        mGetVerifyCode.setReqResultListener(this);
        // 校验验证码
        mCheckVerifyCode = new CheckVerifyCode();
        mCheckVerifyCode.setReqResultListener(this);
        // 绑定手机号
        mPhoneBind = new PhoneBind();
        mPhoneBind.setReqResultListener(this);
        // 获取验证码button初始状态
        mGetCodeButton.setEnabled(false);
        // The disabled look repeats the phone watcher's else branch, so the button appears the
        // same before any typing.
        mGetCodeButton
                .setBackgroundResource(R.drawable.btn_userinfo_get_verification_disenable);
        mGetCodeButton.setTextColor(mActivity.getResources().getColor(
                R.color.dark_line_gray));
        // 下一步button初始状态
        mNext.setEnabled(false);
        // 手机号EditText文字内容变化监听
        mPhoneEd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the trimmed length is tested here; the number pattern is checked when a
                // button is tapped. For example, "13800138000" (11 characters) enables the button,
                // and "1380013800" (10) disables it together with next.
                if (StringUtils.isNotEmpty(mPhoneEd.getText().toString().trim())
                        && mPhoneEd.getText().toString().trim().length() == 11) {
                    // 手机号输入框内容不为空并且输入位数为十一位，获取验证码button激活
                    mGetCodeButton.setEnabled(true);
                    mGetCodeButton
                            .setBackgroundResource(R.drawable.btn_userinfo_get_verification_enable);
                    mGetCodeButton.setTextColor(mActivity.getResources()
                            .getColor(R.color.sd_chat_info_chat_bg));
                    // Next needs both fields filled; the code watcher below enforces the same rule
                    // from the other side.
                    if (StringUtils.isNotEmpty(mCodeEd.getText().toString()
                            .trim())) {
                        // 验证码和手机号输入框内容都不为空时，下一步button激活
                        mNext.setEnabled(true);
                    }
                } else {
                    // 手机号输入框为空或不足十一位时,获取验证码button无效
                    mGetCodeButton.setEnabled(false);
                    mGetCodeButton.setBackgroundResource(
                            R.drawable.btn_userinfo_get_verification_disenable);
                    mGetCodeButton.setTextColor(mActivity.getResources()
                            .getColor(R.color.dark_line_gray));
                    mNext.setEnabled(false);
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
        // 验证码输入框文字监听
        mCodeEd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Mirrors the phone watcher: next is enabled only for a non-empty code and an
                // 11-character trimmed phone.
                if (StringUtils
                        .isNotEmpty(mCodeEd.getText().toString().trim())
                        && StringUtils.isNotEmpty(mPhoneEd.getText().toString()
                        .trim())
                        && mPhoneEd.getText().toString().trim().length() == 11) {
                    mNext.setEnabled(true);
                } else {
                    mNext.setEnabled(false);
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
     * @Title: showToast
     * @Description: 绑定手机号提示
     */
    private void showToast() {
        // Offsets the toast by the title bar's height so it appears just below the title.
        int h = measureHeight();
        // The text is left empty because the custom view set below replaces the default one.
        Toast toast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, h);
        // 创建视图
        View layout = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_my_toast, mContainer, false);
        layout.setBackgroundColor(mActivity.getResources().getColor(
                R.color.gray));
        TextView tv = (TextView) layout.findViewById(R.id.my_toast_text);
        tv.setText(mActivity.getResources().getString(
                R.string.mine_user_prompt));
        // 把View添加给Toast
        toast.setView(layout);
        toast.show();
    }

    /**
     * @Title: measureHeight
     * @Description: 测量布局
     * @return h
     */
    private int measureHeight() {
        // UNSPECIFIED specs make the title layout report its natural height. This matters because
        // it is called from onActivityCreated, before layout may have run, when getHeight could
        // still return 0.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mTitleLayout.measure(widthMeasureSpec, heightMeasureSpec);
        int h = mTitleLayout.getMeasuredHeight();
        mTitleLayout.getMeasuredWidth();
        logger.d("measureView h:" + h);
        return h;
    }

    /**
     * 显示等待动画框
     * 
     * @Method: showLoadDialog
     */
    protected void showLoadDialog() {
        // Created lazily once and reused by later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new DialogLoading(mActivity);
        }
        // Does not show the dialog again if it is already visible.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            // Any exception from show is printed and ignored, so the request that follows still
            // goes out.
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭等待动画框
     * 
     * @Method: dismissLoadDialog
     */
    protected void dismissLoadDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_phone_back: // 返回
                //关闭软键盘
                KeyBoardUtils.hideKeyBoard(mActivity, mPhoneEd);
                // This fragment is removed first. The user then returns to the phone display in
                // change mode or to user info in first-bind mode.
                mActivity.backToRemoveFragment(UserInfoBindPhoneFragment.class
                        .getName());
                if(!FileUtils.isTextEmpty(oldPhone)) {
                    ((UserInfoActivity) mActivity).changeFragment(
                            UIFragmentType.FRAGMENT_TYPE_SHOW_PHONE);
                }else {
                    ((UserInfoActivity) mActivity).changeFragment(
                            UIFragmentType.FRAGMENT_TYPE_USER_INFO);
                }
                break;
            case R.id.bind_phone_get_verification_code: // 获取验证码
                // Stored in newPhone so onPhoneBindSuccess can pass it on in change mode.
                newPhone = mPhoneEd.getText().toString().trim();
                // Both sides are trimmed. Entering the current bound number, e.g. old
                // "13800138000" and new "13800138000", shows a toast and sends no request.
                if(!FileUtils.isTextEmpty(oldPhone)
                        && oldPhone.trim().equals(newPhone)) {
                    showToast(mActivity, R.string.mine_user_bind_phone_same);
                } else {
                    // The same "01" type is passed to the check call in doingConfrimButton, so the
                    // code is requested and checked under one type.
                    getVerifCode("01");
                }
                break;
            case R.id.bind_phone_next_button:// 下一步
                doingConfrimButton();
                break;
            default:
                break;
        }
    }

    private String newPhone = "";
    /**
    * @Title: getVerifCode
    * @Description: 获取验证码
    */
    private void getVerifCode(String type) {
        // checkPhoneNumberContent returns true to reject, so the negation means the number is
        // valid. The countdown starts before the request is sent.
        if (!checkPhoneNumberContent(newPhone)) {
            mTimeCount.start();
            mGetVerifyCode.startGetVerifCode(newPhone, type, "",
                    true);
        }
    }

    /**
     * @Title: doingConfrimButton
     * @Description: 下一步
     */
    private void doingConfrimButton() {
        // Cleared first so that, if validation fails, the callbacks never see values from an
        // earlier attempt.
        mResPhone = "";
        mResVcode = "";
        // Unlike the code button, this uses untrimmed text. If the phone is rejected, &&
        // short-circuits, so only that one toast appears and the code is not checked.
        if (!checkPhoneNumberContent(mPhoneEd.getText().toString())
                && !checkVerifyCodeContent(mCodeEd.getText().toString())) {
            // 校验字符串的有效性
            showLoadDialog();
            mResPhone = mPhoneEd.getText().toString();
            mResVcode = mCodeEd.getText().toString();
            // The loading dialog stays visible through the check and the bind; it is dismissed
            // only in the bind callbacks or the check failure callback.
            mCheckVerifyCode.startCheckVerifyCode(mResPhone, "", "01", mResVcode,
                    true);
        }
    }

    /**
     * @Title: checkPhoneNumberContent
     * @Description: 检查手机号码是否合法
     * @param input
     * @return bCancel
     */
    private Boolean checkPhoneNumberContent(String input) {
        // The result is inverted: true means the input was rejected and a toast has been shown.
        Boolean bCancel = false;
        // 11 digits, starting with 1 and then 3–9. "13912345678" matches; "12912345678" fails on
        // the second digit; "1391234567" fails on length.
        String regExpPhone = "^1[3-9]\\d{9}$";
        Pattern regPattern = Pattern.compile(regExpPhone);
        Matcher m = regPattern.matcher(input);
        String strErr = "";

        Resources res = mActivity.getResources();
        // An empty input gets the "enter a number" message; anything else that fails the pattern
        // gets the format error.
        if (input == null || input.equals("") || input.length() == 0) {
            strErr = res
                    .getString(R.string.login_account_phone_edittext_hint);
            Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
            bCancel = true;
        } else if (!m.matches()) {
            strErr = res.getString(R.string.login_account_phone_error_msg);
            Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
            bCancel = true;
        }

        return bCancel;
    }

    /**
     * @Title: checkVerifyCodeContent
     * @Description: 校验验证码输入内容的有效性
     * @param code
     * @return cancel
     */
    private Boolean checkVerifyCodeContent(String code) {
        // The only rule is non-empty; length and digits are left to the server check.
        Boolean cancel = false;
        if (StringUtils.isEmpty(code)) {
            String strErr = mActivity.getResources().getString(
                    R.string.login_account_input_vcode_hint);
            Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
            cancel = true;
        }
        return cancel;
    }

    @Override
    public void onCheckVerifCodeSuccess() {
        Bundle data = new Bundle();
        data.putString("BIND_PHONE_NUMBER", mResPhone);
        data.putString("BIND_V_CODE", mResVcode);
        logger.d("onCheckVerifCodeSuccess...");
        // The checked phone and code go directly to the bind request; the loading dialog is still
        // showing.
        mPhoneBind.startPhoneBinding(mResPhone, mResVcode);
    }

    @Override
    public void onChecVerifCodeFail(ResponseHead reshead) {
        dismissLoadDialog();
        String strErr = "";
        // Uses the server's error message when a response head exists, and a generic check failure
        // message otherwise.
        if (reshead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, reshead);
        } else {
            strErr = mActivity.getResources().getString(
                    R.string.login_check_vcode_status_fail);
        }
        logger.d("onChecVerifCodeFail" + strErr);
        // Reads the laid-out height directly instead of calling measureHeight, since the screen
        // has been displayed by the time a reply arrives.
        int h = mTitleLayout.getHeight();
        Toast toast = Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, h);
        // 创建视图
        View layout = LayoutInflater.from(mActivity).inflate(
                R.layout.layout_my_toast, mContainer, false);
        layout.setBackgroundColor(mActivity.getResources().getColor(
                R.color.gray));
        TextView tv = (TextView) layout.findViewById(R.id.my_toast_text);
        tv.setText(strErr);
        toast.setView(layout);
        toast.show();
        // Clearing the code triggers the code watcher, which disables next until a new code is
        // entered.
        mCodeEd.setText("");
    }

    @Override
    public void onGetVerifyCodeSuccess() {
        logger.d("onGetVerifyCodeSuccess...");
    }

    @Override
    public void onGetVerifyCodeFail(ResponseHead reshead) {
        // The countdown keeps running after a failure, so the button stays disabled until it ends.
        String strErr = "";
        if (reshead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, reshead);
        } else {
            strErr = mActivity.getResources().getString(
                    R.string.login_get_vcode_fail);
        }
        logger.d("onGetVerifyCodeFail" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPhoneBindSuccess() {
        dismissLoadDialog();
        logger.d("onPhoneBindSuccess...");
        Toast.makeText(mActivity, R.string.login_bind_phone_number_success,
                Toast.LENGTH_SHORT).show();
        // Stores the server-verified phone, not the text currently in the field.
        mLoginDataAdapt.setAccountPhone(mResPhone);
        // Change mode returns to the phone display with the new number. Otherwise, NEED_SET_PW
        // opens password reset with the verified phone and code, and the last case returns to user
        // info.
        if (!FileUtils.isTextEmpty(oldPhone)) {
            mActivity.backToRemoveFragment(UserInfoBindPhoneFragment.class
                    .getName());
            Bundle data = new Bundle();
            data.putString("phoneNum", newPhone);
            mActivity.onBackPressed();
            ((UserInfoActivity) mActivity).changeFragment(
                    UIFragmentType.FRAGMENT_TYPE_SHOW_PHONE, data);
        } else if (mNeedSetPw) {
            Bundle bundle = new Bundle();
            bundle.putString("VERIFY_V_CODE", mResVcode);
            bundle.putString("VERIFY_USER_NAME", mResPhone);
            ((UserInfoActivity) mActivity).changeFragment(
                    UIFragmentType.FRAGMENT_TYPE_RESET_PW, bundle);
        } else {
            mActivity.backToRemoveFragment(UserInfoBindPhoneFragment.class
                    .getName());
            ((UserInfoActivity) mActivity).changeFragment(
                    UIFragmentType.FRAGMENT_TYPE_USER_INFO);
        }
    }

    @Override
    public void onPhoneBindFail(ResponseHead reshead) {
        // Ends the loading dialog begun in doingConfrimButton; the typed fields are kept for a
        // retry.
        dismissLoadDialog();
        String strErr = "";
        if (reshead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, reshead);
        } else {
            strErr = mActivity.getResources().getString(
                    R.string.login_bing_phone_error);
        }
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    /**
     * 验证码获取计时器
     * 
     */
    public static class TimeCount extends CountDownTimer {
        /**
         * Being static, the timer keeps no reference to the fragment, only to the label it
         * updates.
         */
        TextView tvContent;

        public TimeCount(long millisInFuture, long countDownInterval,
                         TextView tvContent) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            this.tvContent = tvContent;
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            // Restores the label and enables the button after the full countdown.
            tvContent.setText("获取验证码");
            tvContent.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
            tvContent.setEnabled(false);
            // Integer division truncates, so 42300 ms left shows "42秒".
            tvContent.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    public void updateArguments(Bundle data) {
        // Refreshes the mode from new arguments; a missing "phoneNum" key sets oldPhone to null.
        if (data != null) {
            mNeedSetPw = data.getBoolean("NEED_SET_PW", false);
            oldPhone = data.getString("phoneNum");
        }
        // mTitle exists only after getControlObject has run, so the title is updated only while
        // the fragment is added.
        if(isAdded()) {
            if(FileUtils.isTextEmpty(oldPhone)) {
                mTitle.setText(R.string.mine_user_bind_phone);
            }else {
                mTitle.setText(R.string.mine_user_change_bind_phone);
            }
        }
    }
}
