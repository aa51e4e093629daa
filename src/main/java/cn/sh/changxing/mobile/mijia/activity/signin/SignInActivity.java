/*
 * Runs the sign-in screen for password login and for third-party login through ShareSDK with
 * WeChat, QQ or Sina Weibo. A password login goes from accountLoginHttp to AccountLogin. A
 * third-party login goes from signInWithShareSDK to mPlatformListener, then mHandler, then
 * ThirdPartyLogin. Both success paths store the account id, token and status in LoginDataAdapter
 * and then start QueryUserInfo. A stored profile leads to a head-picture download, which
 * onGetImageSuccess saves to a file before the screen closes. The flag mIsThirdPartyLogin picks
 * the branch that the shared user-info callback takes. A receiver also closes the screen when it
 * hears a registration or password-reset success broadcast.
 */
package cn.sh.changxing.mobile.mijia.activity.signin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.home.MainActivity;
import cn.sh.changxing.mobile.mijia.cloud.login.AccountInfo;
import cn.sh.changxing.mobile.mijia.cloud.login.AccountLogin;
import cn.sh.changxing.mobile.mijia.cloud.login.QueryUserInfo;
import cn.sh.changxing.mobile.mijia.cloud.login.ThirdPartyLogin;
import cn.sh.changxing.mobile.mijia.cloud.login.UploadImage;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.QueryUserInfoResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.login.entity.ThirdPartyLoginReqEntity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.logic.login.AccountManageLogic;
import cn.sh.changxing.mobile.mijia.logic.login.ImageFileLogic;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.SharePreferUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.navisdk.util.common.StringUtils;

import java.util.HashMap;

/**
 * The activity itself receives the callbacks of AccountLogin, QueryUserInfo, UploadImage and
 * AccountInfo. ThirdPartyLogin's callbacks have the same signatures as AccountLogin's, so they go
 * to the separate ThirdPartyLoginListener, which keeps the two login flows apart.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener, AccountLogin.OnAccountLoginListener,
        QueryUserInfo.OnQueryUserInfoListener, UploadImage.OnUploadImageListener, AccountInfo.OnAccountInfoListener {
    private static MyLogger logger = MyLogger.getLogger(SignInActivity.class.getSimpleName());

    private TextView mCancelTv;
    private TextView mForgetPW;
    private TextView mRegist;
    private EditText mNameEditText;
    private EditText mPWEditText;
    private ImageView mSignWechat;
    private ImageView mSignQQ;
    private ImageView mSignSina;
    private Button mSignIn;
    private AccountInfo mAccountInfo;
    protected DialogLoading mProgressDialog;
    private AccountLogin mAccountLoginHttpReq = null;
    private ThirdPartyLogin mthirdPartyLogin = null;
    private QueryUserInfo mQueryUserInfo = null;
    private UploadImage mUploadImage = null;
    private LoginDataAdapter mLoginDataAdapter;
    /**
     * Holds the account id from the latest login response. onGetImageSuccess uses it to build the
     * head-picture path when LoginDataAdapter returns an empty account key.
     */
    private String mAccountKey;

    /**
     * Holds the "SIGN_IN_FROM" extra. Only the value "MINE" makes onGetImageSuccess start
     * MainActivity after the screen finishes.
     */
    private String mSignInFrom;

    /**
     * Either of these two broadcast actions counts as a completed sign-in: the receiver sends a
     * success broadcast and closes this screen.
     */
    private final String SIGN_IN_SUCCESS = "cn.sh.cx.sign.in.regist.success";
    private final String RESET_PW_SUCCESS = "cn.sh.cx.sign.in.reset.pw.success";
    private SignInSuccessReceiver mReceiver;

    // 第三方用户信息
    private String mThirdToken;
    /**
     * Set in mPlatformListener.onComplete from the platform's stored data. onAccountInfoSuccess
     * later writes the name and the gender into LoginDataAdapter.
     */
    private String mThirdUserGender;
    private String mThirdUserIcon;
    private String mThirdUserId;
    private String mThirdUserName;
    private static final int ACTION_THIRD_PARTY_LOGIN = 1;
    /**
     * accountLoginHttp sets this to false and mHandler sets it to true. It decides which branch
     * onQueryUserInfoSuccess takes and whether onAccountInfoSuccess queries the user info again.
     */
    private boolean mIsThirdPartyLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is read before the layout is set, so it is already known when a later
            // login callback needs it.
            mSignInFrom = intent.getStringExtra("SIGN_IN_FROM");
        }
        setContentView(R.layout.activity_sign_in);
        // Runs first because setControlObject and loggedInStatus use the views and the
        // LoginDataAdapter that it creates.
        getControlObject();
        setControlObject();
        registBroadCast();
        loggedInStatus();
        // ShareSDK is initialised here, in onCreate, so it is ready before a third-party icon
        // click reaches signInWithShareSDK.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logger.d("onDestroy...");
        // Pairs with registBroadCast, which onCreate calls on every creation, so the receiver is
        // registered whenever this line runs.
        unregisterReceiver(mReceiver);
    }

    /**
     * The receiver stays registered from onCreate to onDestroy. This screen can therefore close
     * even while the register or reset screen it opened is in front.
     */
    private void registBroadCast() {
        mReceiver = new SignInSuccessReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SIGN_IN_SUCCESS);
        filter.addAction(RESET_PW_SUCCESS);
        registerReceiver(mReceiver, filter);
    }

    /**
     * Finds the views, wires the three third-party icons to onClick, and creates each request
     * object with its result listener. The request objects must exist before any click can start a
     * request.
     */
    private void getControlObject() {
        mCancelTv = (TextView) findViewById(R.id.sign_in_app_cancel);
        mForgetPW = (TextView) findViewById(R.id.sign_in_forget_password);
        mRegist = (TextView) findViewById(R.id.sign_in_regist);
        mSignIn = (Button) findViewById(R.id.sign_in_button);
        mNameEditText = (EditText) findViewById(R.id.sign_in_user_name_txt);
        mPWEditText = (EditText) findViewById(R.id.sign_in_password_txt);

        mSignWechat = (ImageView) findViewById(R.id.sign_in_for_weixin);
        mSignWechat.setOnClickListener(this);
        mSignQQ = (ImageView) findViewById(R.id.sign_in_for_qq);
        mSignQQ.setOnClickListener(this);
        mSignSina = (ImageView) findViewById(R.id.sign_in_for_weibo);
        mSignSina.setOnClickListener(this);

        mAccountLoginHttpReq = new AccountLogin();
        mAccountLoginHttpReq.setReqResultListener(this);

        mthirdPartyLogin = new ThirdPartyLogin();
        mthirdPartyLogin.setReqResultListener(mThirdPartyLoginListener);
        
        mQueryUserInfo = new QueryUserInfo();
        mQueryUserInfo.setReqResultListener(this);

        mUploadImage = new UploadImage();
        mUploadImage.setReqResultListener(this);

        mAccountInfo = new AccountInfo();
        mAccountInfo.setReqResultListener(this);

        mLoginDataAdapter = new LoginDataAdapter(this);
    }

    private void setControlObject() {
        mCancelTv.setOnClickListener(this);
        mForgetPW.setOnClickListener(this);
        mRegist.setOnClickListener(this);
        mSignIn.setOnClickListener(this);;
    }

    /**
     * Fills the user-name field with the stored account user name. A null or empty stored name
     * leaves the field as it is.
     */
    private void loggedInStatus() {

        String loggedUser = mLoginDataAdapter.getAccountUserName();
        if (loggedUser != null && !loggedUser.equals("") && loggedUser.length() != 0) {
            mNameEditText.setText(loggedUser);
        }
    }

    @Override
    public void onClick(View v) {
        // Register and forget-password open other screens without finishing this one. Cancel only
        // finishes it.
        switch (v.getId()) {
        case R.id.sign_in_app_cancel:
            finish();
            break;
        case R.id.sign_in_button:
            accountLoginHttp();
            break;
        case R.id.sign_in_regist:
            Intent registIntent = new Intent(this, SignInRegistActivity.class);
            startActivity(registIntent);
            break;
        case R.id.sign_in_forget_password:
            Intent intent = new Intent(this, SignInResetPosswordActivity.class);
            startActivity(intent);
            break;
        case R.id.sign_in_for_weixin:
            signInWithShareSDK(Wechat.NAME);
            break;
        case R.id.sign_in_for_qq:
            signInWithShareSDK(QQ.NAME);
            break;
        case R.id.sign_in_for_weibo:
            signInWithShareSDK(SinaWeibo.NAME);
            break;

        default:
            break;
        }
    }
    
    private void accountLoginHttp() {
        // checkLoginContent returns true when input is missing, hence the negation. The user name
        // is trimmed but the password is not: "  bob " is sent as "bob", while " pw " is sent
        // unchanged.
        if (!checkLoginContent(mNameEditText.getText().toString().trim(), mPWEditText.getText().toString(), true)) {
            showLoadDialog();
            // Reset before the request so that onQueryUserInfoSuccess takes the password branch
            // even after an earlier third-party attempt.
            mIsThirdPartyLogin = false;
            mAccountLoginHttpReq.startAccountLogin(mNameEditText.getText().toString().trim(), mPWEditText.getText()
                    .toString());
        }
    }

    /**
     * Returns true, after showing one toast, when the user name is empty or when checkPwd is set
     * and the password is empty. It returns false only when the input can be sent. The user name
     * is checked first, so an empty name and an empty password give only the name message.
     */
    private boolean checkLoginContent(String userName, String passWord, boolean checkPwd) {
        boolean bRet = true;
        if (StringUtils.isEmpty(userName)) {
            String msg = this.getResources().getString(R.string.login_register_user_name_msg_empty);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else if (checkPwd && StringUtils.isEmpty(passWord)) {
            String msg = this.getResources().getString(R.string.login_password_edittext_hint);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            bRet = false;
        }

        return bRet;
    }

    @Override
    protected void showLoadDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new DialogLoading(this);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
            mProgressDialog.setCancelable(true);
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dismissLoadDialog() {
        // Safe to call when the dialog was never created or is already hidden. Every failure
        // callback relies on this.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onAccountLoginSuccess(AccountLoginResBodyEntity loginResBodyEntity) {
        // 存储登录返回的账户参数
        mLoginDataAdapter.setAccountKey(loginResBodyEntity.getAccountId());
        mAccountKey = loginResBodyEntity.getAccountId();
        mLoginDataAdapter.setAccountData(loginResBodyEntity.getAccessToken(), loginResBodyEntity.getAccountStatus(),
                loginResBodyEntity.getLastloginTime());

        // 查询登入者UserInfo
        mQueryUserInfo.startQueryUserInfo();
    }

    @Override
    public void onAccountLoginFail(ResponseHead resHead) {
        dismissLoadDialog();
        String strErr = null;
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
        } else {
            strErr = this.getResources().getString(R.string.login_login_fail_error);
        }
        logger.d("onAccountLoginFail:"+strErr);
        Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, 30);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_my_toast, null, false);
        view.setBackgroundColor(getResources().getColor(R.color.common_mast_50));
        TextView tv = (TextView) view.findViewById(R.id.my_toast_text);
        tv.setText(strErr);
        toast.setView(view);
        toast.show();
    }

    @Override
    public void onQueryUserInfoSuccess(QueryUserInfoResBodyEntity userInfoEntity) {
        if (mIsThirdPartyLogin) {
            mLoginDataAdapter.setUserName(userInfoEntity.getAccountName());
            mLoginDataAdapter.setAccountGender(userInfoEntity.getGender());
            mLoginDataAdapter.setAccountNickName(userInfoEntity.getNickName());
            mLoginDataAdapter.setAccountPhone(userInfoEntity.getMobile());
            // The download URL joins two string resources: the base address, then the head-picture
            // path.
            mUploadImage.startGetImage(getResources().getString(R.string.url_tsp_local)
                    + getResources().getString(R.string.url_downheadpic));
        } else {
            
        if (userInfoEntity.getMobile() != null && !"".equals(userInfoEntity.getMobile())) {
            mLoginDataAdapter.setUserName(userInfoEntity.getAccountName());
            mLoginDataAdapter.setAccountGender(userInfoEntity.getGender());
            mLoginDataAdapter.setAccountNickName(userInfoEntity.getNickName());
            mLoginDataAdapter.setAccountPhone(userInfoEntity.getMobile());
            logger.d("Get UserInfo UserName------:"+userInfoEntity.getAccountName());
            logger.d("Get UserInfo Gender------:"+userInfoEntity.getGender());
            logger.d("Get UserInfo NickName------:"+userInfoEntity.getNickName());
            logger.d("Get UserInfo Phone------:"+userInfoEntity.getMobile());
            mUploadImage.startGetImage(getResources().getString(R.string.url_tsp_local)
                    + getResources().getString(R.string.url_downheadpic));
        } else {
            // Without a mobile number the chain stops here. The dialog closes, no head picture is
            // requested, and the screen stays open.
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_LOGIN_IN", true);
            bundle.putBoolean("UNBIND_FROM_LOGIN", true);
            bundle.putBoolean("IS_FROM_LOGIN", true);
            dismissLoadDialog();
        }
            
            
        }
        
    }

    @Override
    public void onQueryUserInfoFail(ResponseHead resHead) {
        dismissLoadDialog();
        String strErr = null;
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
        } else {
            strErr = this.getResources().getString(R.string.login_login_fail);
        }
        logger.d("onQueryUserInfoFail:"+strErr);
        Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUploadImageSuccess() {
    }

    @Override
    public void onUploadImageFail(ResponseHead resHead) {
    }

    @Override
    public void onGetImageSuccess(Bitmap bitmap) {
        String path;

        if (StringUtils.isEmpty(mLoginDataAdapter.getAccountKey())) {
            path = Environment.getExternalStorageDirectory() + "/headCache/" + mAccountKey + "/head_pic.jpg";
        } else {
            LoginDataAdapter loginDataAdapter = new LoginDataAdapter(CXApplication.getInstance().getBaseContext());
            path = loginDataAdapter.getHeadFilePath();
        }

        // The old file is deleted before the new bitmap is written, so an earlier picture is
        // replaced.
        ImageFileLogic.deleteFile(path);
        ImageFileLogic.saveBitmap(bitmap, path);
        logger.d("---saveBitmap path----"+path);

        logger.d("--------------Get Head Pic Image Success-------------");
        dismissLoadDialog();
        String success = this.getResources().getString(R.string.login_login_success_ok);
        Toast.makeText(this, success, Toast.LENGTH_SHORT).show();

        // finish only marks the screen to close. The code below still runs, and it starts
        // MainActivity with FROM_SIGN_IN only when mSignInFrom is "MINE".
        finish();

        if (StringUtils.isNotEmpty(mSignInFrom)) {
            if ("MINE".equals(mSignInFrom)) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("FROM_SIGN_IN", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onGetImageFail() {
        logger.d("--------------Get Head Pic Image Fail-------------");
        dismissLoadDialog();
        finish();
    }

    /**
     * On either registered action it sends the action "cn.sh.cx.sign.in.success" and finishes this
     * screen.
     */
    private class SignInSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (SIGN_IN_SUCCESS.equals(action) || RESET_PW_SUCCESS.equals(action)) {
                Intent successIntent = new Intent("cn.sh.cx.sign.in.success");
                sendBroadcast(successIntent);
                finish();
            }
        }

    }

    /**
     * Receives ShareSDK results. onComplete hands the login request to mHandler, and onCancel
     * shows its toast through runOnUiThread, so the UI work runs on the main thread.
     */
    PlatformActionListener mPlatformListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            dismissLoadDialog();
            platform.removeAccount();
            logger.d("--------------------onError---------------------:"+platform.getName());
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            logger.d("--------------------onComplete---------------------:"+platform.getName());
            if (action == Platform.ACTION_USER_INFOR) {
                PlatformDb platDB = platform.getDb();
                // 通过DB获取各种数据
                StringBuilder param = new StringBuilder();
                param.append("\nUserGender:").append(platDB.getUserGender());
                param.append("\nUserIcon:").append(platDB.getUserIcon());
                param.append("\nUserId:").append(platDB.getUserId());
                param.append("\nUserName:").append(platDB.getUserName());
                logger.d("获取到的用户资料："+param);
                mThirdToken = platDB.getToken();
                // A gender of "m" becomes "1". Anything else, null included, becomes "2".
                mThirdUserGender = "m".equals(platDB.getUserGender()) ? "1" : "2";
                mThirdUserIcon = platDB.getUserIcon();
                mThirdUserId = platDB.getUserId();
                mThirdUserName = platDB.getUserName();

                ThirdPartyLoginReqEntity reqEntity = new ThirdPartyLoginReqEntity();
                String platName = platform.getName();
                platform.getId();
                if (Wechat.NAME.equals(platName)) {
                    reqEntity.setAccountType("2");
                    reqEntity.setAppId("YOUR_WECHAT_APP_ID");
                } else if (QQ.NAME.equals(platName)) {
                    reqEntity.setAccountType("1");
                    reqEntity.setAppId("YOUR_QQ_APP_ID");
                } else if (SinaWeibo.NAME.equals(platName)) {
                    reqEntity.setAccountType("3");
                    reqEntity.setAppId("YOUR_WEIBO_APP_KEY");
                }

                reqEntity.setOpenId(mThirdUserId);
                reqEntity.setOpenToken(mThirdToken);
                // The request is posted to mHandler instead of being started here, so
                // ThirdPartyLogin starts on the handler's thread.
                Message msg = mHandler.obtainMessage();
                msg.what = ACTION_THIRD_PARTY_LOGIN;
                msg.obj = reqEntity;
                mHandler.sendMessage(msg);

                // The platform name and the third-party flag are saved in preferences.
                // onAccountInfoFail reads them to remove that platform's authorization.
                SharePreferUtils.saveStringPrefer("platform", platform.getName());
                SharePreferUtils.saveBooleanPrefer("is_third_login", true);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            platform.removeAccount();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getApplicationContext(), "第三方数据获取失败");
                }
            });
            logger.d("--------------------onCancel---------------------:"+platform.getName());
        }
    };

    /**
     * Created during field initialisation and bound to the looper of the thread that builds the
     * activity. It sets mIsThirdPartyLogin before the request starts, so every later callback sees
     * the third-party flow. A null entity only produces a failure toast.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ACTION_THIRD_PARTY_LOGIN) {
                mIsThirdPartyLogin = true;
                logger.d("已获取第三方信息，开始检查是否已经注册...");
                ThirdPartyLoginReqEntity entity = (ThirdPartyLoginReqEntity) msg.obj;
                if (entity != null) {
                    mthirdPartyLogin.startAccountLogin(entity);
                } else {
                    showToast(getApplicationContext(), getResources().getString(R.string.login_login_fail_error));
                }
            }
        }
    };

    private void signInWithShareSDK(String name) {
        // Shows the dialog first, then asks the platform for the user's own profile with
        // showUser(null). The result arrives in mPlatformListener.
        showLoadDialog();
        Platform plat = ShareSDK.getPlatform(name);
        plat.setPlatformActionListener(mPlatformListener);
        plat.SSOSetting(false);
        plat.showUser(null);
    }

    /**
     * A separate listener object, because ThirdPartyLogin's callbacks share their signatures with
     * the AccountLogin callbacks that the activity already implements.
     */
    ThirdPartyLogin.OnAccountLoginListener mThirdPartyLoginListener = new ThirdPartyLoginListener();

    private class ThirdPartyLoginListener implements ThirdPartyLogin.OnAccountLoginListener {

        @Override
        public void onAccountLoginSuccess(AccountLoginResBodyEntity loginResBodyEntity) {
            dismissLoadDialog();
            mLoginDataAdapter.setAccountKey(loginResBodyEntity.getAccountId());
            mAccountKey = loginResBodyEntity.getAccountId();
            mLoginDataAdapter.setAccountData(loginResBodyEntity.getAccessToken(), loginResBodyEntity.getAccountStatus(),
                    loginResBodyEntity.getLastloginTime());

            // 查询用户信息
            mQueryUserInfo.startQueryUserInfo();
        }

        @Override
        public void onAccountLoginFail(ResponseHead resHead) {
            dismissLoadDialog();
            String strErr = null;
            if (resHead != null) {
                strErr = ErrorMessageUtil.getErrorMsg(getApplicationContext(), resHead);
            } else {
                strErr = getResources().getString(R.string.login_user_info_update_error);
            }
            logger.d("onAccountInfoFail..."+strErr);
            showToast(getApplicationContext(), strErr);
        }

    }

    @Override
    public void onAccountInfoSuccess(String result) {
        logger.d("onAccountInfoSuccess...");
        mLoginDataAdapter.setAccountNickName(mThirdUserName);
        mLoginDataAdapter.setAccountGender(mThirdUserGender);
        if (mIsThirdPartyLogin) {
            mQueryUserInfo.startQueryUserInfo();
        }
    }

    @Override
    public void onAccountInfoFail(ResponseHead resHead) {
        AccountManageLogic.getInstance(getApplicationContext()).accountLogout();
        if (SharePreferUtils.getBooleanPrefer("is_third_login", false)) {
            Platform qq = ShareSDK.getPlatform(SharePreferUtils.getStringPrefer("platform", ""));
            qq.removeAccount(true);
        }
        String strErr = null;
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
        } else {
            strErr = this.getResources().getString(R.string.login_user_info_update_error);
        }
        logger.d("onAccountInfoFail..."+strErr);
        Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
    }
}
