/*
 * Lets the user type a new password and submits it through ResetPassword, together with the
 * verification code and phone number read from the fragment arguments. onActivityCreated reads the
 * arguments, then initView finds the views and wires the show/hide toggle, then setControlObject
 * attaches the remaining listeners to those views. Each edit calls updateShowPWButton, which
 * switches the confirm button and the toggle between enabled and disabled styles. Confirm shows a
 * loading dialog and starts the request. Both result callbacks dismiss the dialog, and success
 * also switches the host activity back to the user-info fragment.
 */
package cn.sh.changxing.mobile.mijia.fragment.userinfo;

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
import cn.sh.changxing.mobile.mijia.activity.mine.UserInfoActivity;
import cn.sh.changxing.mobile.mijia.cloud.login.ResetPassword;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

/**
 * Acts as its own focus, click and reset-result listener, so one instance receives events from the
 * password field, the back and confirm buttons and the ResetPassword request.
 */
public class UserInfoResetPWFragment extends BaseFragment implements View.OnFocusChangeListener, View.OnClickListener,
        ResetPassword.OnResetPasswordListener {

    private static MyLogger logger = MyLogger.getLogger(UserInfoResetPWFragment.class.getSimpleName());

    private ImageButton mBack;
    private ResetPassword mResetPassword;
    private TextView mTitle;
    private TextView mConfirm;
    private EditText mEtResetPwd;
    protected DialogLoading mProgressDialog;
    private ImageView mShowPw;
    /**
     * True while the password shows as plain text; the toggle and updateShowPWButton keep it in
     * step with the field's transformation method.
     */
    private boolean mIsShowPW = false;
    /**
     * Verification code and phone number from the arguments, sent along with the new password;
     * each stays null if its key is absent.
     */
    private String mVcode;
    private String mPhone;

    private LoginDataAdapter mLoginDataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info_reset_pw, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        mVcode = bundle.getString("VERIFY_V_CODE");
        mPhone = bundle.getString("VERIFY_USER_NAME");
        // initView must run first, because setControlObject attaches listeners to views that
        // initView finds.
        initView();
        setControlObject();
    }

    private void initView() {
        View view = getView();
        // Starts as hidden each time the view is rebuilt; the updateShowPWButton call below also
        // forces masking when the field is empty.
        mIsShowPW = false;
        mLoginDataAdapter = new LoginDataAdapter(mActivity);
        mBack = (ImageButton) view.findViewById(R.id.reset_pw_back);
        mTitle = (TextView) view.findViewById(R.id.reset_pw_title_tx);
        mConfirm = (TextView) view.findViewById(R.id.reset_pw_confirm_button);
        mEtResetPwd = (EditText) view.findViewById(R.id.reset_pw_txt);
        mShowPw = (ImageView) view.findViewById(R.id.reset_pw_show_pw);
        mShowPw.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // HideReturnsTransformationMethod shows the typed characters and
                // PasswordTransformationMethod masks them; the flag records which one is active.
                if (mIsShowPW == false) {
                    mEtResetPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIsShowPW = true;
                } else {
                    mEtResetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIsShowPW = false;
                }
            }
        });

        // Sets the starting state of the toggle and confirm button from whatever text the field
        // holds.
        updateShowPWButton();
    }

    private void setControlObject() {
        mTitle.setText(mActivity.getResources().getString(R.string.login_account_set_password_title));
        mResetPassword = new ResetPassword();
        mResetPassword.setReqResultListener(this);
        mConfirm.setOnClickListener(this);
        mBack.setOnClickListener(this);

        mEtResetPwd.setOnFocusChangeListener(this);
        mEtResetPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the buttons follow whether the field is empty.
                updateShowPWButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateShowPWButton() {
        // An empty field disables both buttons and forces masking back on, so text typed next
        // starts hidden even if showing was on. A non-empty field enables both buttons and leaves
        // the display mode as it was.
        if (StringUtils.isEmpty(mEtResetPwd.getText().toString())) {
            mShowPw.setClickable(false);
            mEtResetPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIsShowPW = false;
            mConfirm.setClickable(false);
            mConfirm.setBackgroundResource(R.drawable.selector_single_btn);
            mConfirm.setTextColor(mActivity.getResources().getColor(R.color.black));
        } else {
            mShowPw.setClickable(true);
            mConfirm.setClickable(true);
            mConfirm.setBackgroundResource(R.drawable.btn_userinfo_next);
            mConfirm.setTextColor(mActivity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Casts the host to UserInfoActivity; any other host activity throws ClassCastException here
     * and in onClick.
     */
    private void backToUserInfo() {
        ((UserInfoActivity) mActivity).changeFragment(UserInfoActivity.UIFragmentType.FRAGMENT_TYPE_USER_INFO);
    }

    @Override
    public void onResetPasswordSuccess() {
        // Closes the dialog that resetPassword opened before the result is reported.
        dismissLoadDialog();
        String msg = mActivity.getResources().getString(R.string.login_reset_password_msg_success);
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        backToUserInfo();
    }

    @Override
    public void onResetPasswordFail(ResponseHead resHead) {
        dismissLoadDialog();
        String strErr;
        // Without a response head there is nothing to map, so the generic reset-failure string is
        // used instead.
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        } else {
            strErr = mActivity.getResources().getString(R.string.login_account_reset_pwd_fail);
        }

        logger.d("onResetPasswordFail" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
        case R.id.reset_pw_txt:
            // Runs only when the field loses focus and holds text. A length outside 6 to 20, such
            // as 5 or 21 characters, shows a warning toast; resetPassword itself does not check
            // length.
            if (!hasFocus) {
                if (!TextUtils.isEmpty(mEtResetPwd.getText().toString())
                        && (mEtResetPwd.getText().toString().length() < 6 || mEtResetPwd
                                .getText().toString().length() > 20)) {
                    String msg = mActivity.getResources().getString(R.string.login_register_pw_msg_length);
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reset_pw_back:
            ((UserInfoActivity) mActivity).changeFragment(UserInfoActivity.UIFragmentType.FRAGMENT_TYPE_BIND_PHONE);
            break;
        case R.id.reset_pw_confirm_button:
            resetPassword();
            break;
        default:
            break;
        }
    }

    private void resetPassword() {
        // Empty input shows the hint string as a toast and sends nothing.
        if (StringUtils.isEmpty(mEtResetPwd.getText().toString())) {
            String msg = mActivity.getResources().getString(R.string.login_password_edittext_hint);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before the request starts, so either result callback can dismiss
            // it.
            showLoadDialog();
            mResetPassword.startResetPassword(mPhone, "1", mVcode, mEtResetPwd.getText().toString());
        }
    }

    /**
     * Creates the dialog on first use and reuses it afterwards. It is not shown again while
     * already visible, so repeated taps do not stack dialogs. An exception from show is printed
     * and swallowed, so the request after it still starts.
     */
    protected void showLoadDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new DialogLoading(mActivity);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(mActivity.getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dismissLoadDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
