/*
 * Collects a user name and password for the second registration step, after the phone number and
 * verification code from the fragment arguments were accepted. Pressing confirm validates the
 * name, shows a loading dialog and sends a register request. On success, a login request is sent
 * with the same stored name and password. Login success saves the account data, broadcasts a
 * success action and finishes the activity. The name field asks the server to check the name when
 * it loses focus, and the password field warns about its length when it loses focus. Register and
 * login failures dismiss the dialog and show a toast built from the response head when there is
 * one.
 */
package cn.sh.changxing.mobile.mijia.fragment.signin;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInRegistActivity;
import cn.sh.changxing.mobile.mijia.cloud.login.AccountLogin;
import cn.sh.changxing.mobile.mijia.cloud.login.CheckAccountName;
import cn.sh.changxing.mobile.mijia.cloud.login.RegisterAccount;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

/**
 * Acts as the result listener for all three requests created in setControlObject, and as the focus
 * listener for both input fields.
 */
public class SignInRegistFragment extends BaseFragment implements View.OnFocusChangeListener,
CheckAccountName.OnCheckAccountListener, RegisterAccount.OnRegisterAccountListener,
        AccountLogin.OnAccountLoginListener{
    private static MyLogger logger = MyLogger.getLogger(SignInRegistFragment.class.getSimpleName());
    /**
     * Created lazily by showLoadDialog and reused afterwards; null until the first register
     * attempt passes validation.
     */
    protected DialogLoading mProgressDialog;

    private Button mConfirm;
    private EditText mUserName;
    private EditText mPW;
    private ImageView mShowPw;

    /**
     * Read from the arguments under BIND_PHONE_NUMBER and BIND_V_CODE. Both are sent with the
     * register request, and the phone number is also saved after login.
     */
    private String mPhoneNumber;
    private String mVcode;

    private CheckAccountName mCheckAccountHttpReq;
    private RegisterAccount mRegisterAccountHttpReq;
    private AccountLogin mAccountLoginReq;

    private LoginDataAdapter mLoginDataAdapter;

    /**
     * The trimmed name and the raw password captured when the register request is sent.
     * onRegisterSuccess reuses them for the login call, so they must stay unchanged between the
     * two requests.
     */
    private String mStrUserName;
    private String mStrPassword;

    /**
     * True while the password shows as plain text. The eye icon flips it, and it resets to false
     * whenever the password field becomes empty.
     */
    private boolean mIsShowPW = false ;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_regist, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs arguments holding the two keys that the verification step puts into its bundle.
        Bundle bundle = getArguments();
        mPhoneNumber = bundle.getString("BIND_PHONE_NUMBER");
        mVcode = bundle.getString("BIND_V_CODE");

        // initView must run first because setControlObject attaches listeners to the fields that
        // initView looks up.
        initView();
        setControlObject();
    }



    private void initView() {
        View view = getView();
        mIsShowPW = false ;

        mLoginDataAdapter = new LoginDataAdapter(mActivity);
        mConfirm = (Button)view.findViewById(R.id.regist_confirm_button);
        mShowPw = (ImageView)view.findViewById(R.id.set_show_pw);
        mUserName = (EditText)view.findViewById(R.id.set_user_name_txt);
        mPW = (EditText)view.findViewById(R.id.set_password_txt);

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAccountHttp();
            }
        });

        // Re-evaluates the eye icon on every edit, so clearing the field also masks the password
        // again.
        mPW.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateShowPWButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        mShowPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between plain and masked text and swaps the icon to match the new
                // state.
                if (!mIsShowPW) {
                    mPW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowPw.setImageResource(R.drawable.pic_sign_in_regist_set_pw_hidden_pw);
                    mIsShowPW = true;
                } else {
                    mPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowPw.setImageResource(R.drawable.pic_sign_in_regist_set_pw_show_pw);
                    mIsShowPW = false;
                }
            }
        });

        // The field starts empty, so the icon starts unclickable.
        updateShowPWButton();
    }

    private void setControlObject() {
        mCheckAccountHttpReq = new CheckAccountName();
        mCheckAccountHttpReq.setReqResultListener(this);
        mUserName.setOnFocusChangeListener(this);

        mRegisterAccountHttpReq = new RegisterAccount();
        mRegisterAccountHttpReq.setReqResultListener(this);

        mAccountLoginReq = new AccountLogin();
        mAccountLoginReq.setReqResultListener(this);

        // Focuses the name field and toggles the soft keyboard so the user can type at once.
        mUserName.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)mUserName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // The same listener serves both fields; onFocusChange tells them apart by view id.
        mPW.setOnFocusChangeListener(this);

    }

    private void updateShowPWButton() {
        // An empty password disables the icon, forces masking and clears the shown flag, so the
        // next text typed starts out masked.
        if(StringUtils.isEmpty(mPW.getText().toString())) {
            mShowPw.setClickable(false);
            mPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mIsShowPW = false;
        }
        else {
            mShowPw.setClickable(true);
        }
    }

    /**
     * Clearing the stored credentials first means a rejected attempt leaves them empty rather than
     * holding values from an earlier attempt.
     */
    private void registerAccountHttp(){
        mStrUserName = "";
        mStrPassword = "";

        // checkAccountContent returns true when the name is rejected, after showing its own toast,
        // so only a valid name reaches the password check. Example: "  abc  " trims to "abc",
        // length 3, so the length toast shows and nothing is sent.
        if(!checkAccountContent(mUserName.getText().toString().trim()))
        {
            if(TextUtils.isEmpty(mPW.getText().toString())){
                String msg = mActivity.getResources().getString(R.string.login_password_edittext_hint);
                Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            }else{
                // The dialog stays up across both the register request and the login request that
                // follows; onRegisterFail, onAccountLoginSuccess and onAccountLoginFail dismiss
                // it.
                showLoadDialog();
                mStrUserName = mUserName.getText().toString().trim();
                mStrPassword =  mPW.getText().toString();
                mRegisterAccountHttpReq.startRegisterAccount(mStrUserName, mStrPassword,mPhoneNumber, mVcode);
            }
        }
    }

    /**
     * Broadcasts the registration success action before finishing, so receivers registered for
     * that action hear about it while this activity closes.
     */
    private void closeActivityToHome(){
        Intent intent = new Intent();
        intent.setAction("cn.sh.cx.sign.in.regist.success");
        mActivity.sendBroadcast(intent);
        ((SignInRegistActivity)mActivity).finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch(v.getId()){
            case R.id.set_user_name_txt:
                // Acts only when the field loses focus. A non-empty trimmed name that passes the
                // local rules goes to the server check. An empty name is skipped here, so no
                // empty-name toast appears just from leaving the field.
                if (!hasFocus)
                {
                    if(!TextUtils.isEmpty(mUserName.getText().toString().trim()))
                    {
                        if(!checkAccountContent(mUserName.getText().toString().trim())){
                            mCheckAccountHttpReq.startCheckAccountNameReq(mUserName.getText().toString().trim());
                        }
                    }
                }
                break;
            case R.id.set_password_txt:
                if (!hasFocus){
                    updateShowPWButton();

                    if(!TextUtils.isEmpty(mPW.getText().toString())){
                        // A length outside 6 to 20 characters, counted without trimming, only
                        // raises a toast. For example, 5 characters warns, while 6 or 20 do not.
                        if(mPW.getText().toString().length() < 6 || mPW.getText().toString().length() > 20) {
                            String msg = mActivity.getResources().getString(R.string.login_register_pw_msg_length);
                            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * Returns true when the content is rejected and shows the matching toast itself, so callers
     * add no message of their own. Example: "abcdef" has length 6 and returns false.
     */
    private Boolean checkAccountContent(String content){
        Boolean isReturn = false;
        if(StringUtils.isEmpty(content))
        {
            String msg = mActivity.getResources().getString(R.string.login_register_user_name_msg_empty);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            isReturn = true;
        }
        else if(content.length() < 6){
            String msg = mActivity.getResources().getString(R.string.login_register_user_name_msg_length);
            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
            isReturn = true;
        }

        return isReturn;
    }

    @Override
    public void onCheckAccountSuccess() {

        String msg =mActivity.getResources().getString(R.string.login_account_check_name_msg_success);
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCheckAccountFail(ResponseHead resHead) {
        String strErr;
        // A response head carries the server's error, which ErrorMessageUtil turns into text; a
        // null head falls back to a fixed failure string.
        if(resHead != null){
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        }else {
            strErr = mActivity.getResources().getString(R.string.login_check_user_name_fail);
        }

        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRegisterSuccess() {

        // Registration alone does not sign the user in. A login with the same credentials follows,
        // and the loading dialog stays open until that login answers.
        logger.d("onRegisterSuccess...");
        mAccountLoginReq.startAccountLogin(mStrUserName, mStrPassword);
    }

    @Override
    public void onRegisterFail(ResponseHead resHead) {
        dismissLoadDialog();

        String strErr;
        if(resHead != null){
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
        }else {
            strErr = mActivity.getResources().getString(R.string.login_account_register_fail);
        }
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAccountLoginSuccess(AccountLoginResBodyEntity loginResBodyEntity) {

        dismissLoadDialog();

        // Saves the account id, the registered name, the bound phone, and the token, status and
        // last login time through LoginDataAdapter before the activity closes.
        mLoginDataAdapter.setAccountKey(loginResBodyEntity.getAccountId());
        mLoginDataAdapter.setUserName(mStrUserName);
        mLoginDataAdapter.setAccountPhone(mPhoneNumber);
        mLoginDataAdapter.setAccountData(loginResBodyEntity.getAccessToken(), loginResBodyEntity.getAccountStatus(),
                loginResBodyEntity.getLastloginTime());

        String msg = mActivity.getResources().getString(R.string.login_register_success);
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        closeActivityToHome();


    }

    @Override
    public void onAccountLoginFail(ResponseHead resHead) {
        dismissLoadDialog();
        String strErr ;
        // With a server error head, the activity is finished as well. A null head leaves the user
        // on this screen with a generic message.
        if(resHead != null){
            strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
            ((SignInRegistActivity)mActivity).finish();
        }else{
            strErr = mActivity.getResources().getString(R.string.login_login_fail_error);
        }

        logger.d("onAccountLoginFail:" + strErr);
        Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the dialog on first use and shows it only if it is not already showing, so repeated
     * taps do not stack dialogs. A failing show is caught and its stack trace printed.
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
