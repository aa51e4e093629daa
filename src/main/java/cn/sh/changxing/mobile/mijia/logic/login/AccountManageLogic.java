/*
 * Clears the signed-in user's local state on logout: stored account data and info, the temporary
 * selected photo file, and the gesture-password flag. It is mostly reached through a lazily
 * created shared instance.
 */
package cn.sh.changxing.mobile.mijia.logic.login;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;

/**
 * 帐号管理逻辑
 */
public class AccountManageLogic {
	
	private final String TAG = getClass().getSimpleName();
	
    private LoginDataAdapter mLoginDataAdapter;

    private static AccountManageLogic mAccountManageLogic;

    /**
     * The constructor is public, so callers can also create separate instances outside
     * getInstance.
     */
    public AccountManageLogic(Context context) {
        mLoginDataAdapter = new LoginDataAdapter(context);
    }

    /**
     * 
     * @param context 上下文
     * @return 单例
     */
    public static AccountManageLogic getInstance(Context context) {
        // Not synchronized. Only the first call's context builds the adapter; later context
        // arguments are ignored.
        if (mAccountManageLogic == null) {
            mAccountManageLogic = new AccountManageLogic(context);
        }
        return mAccountManageLogic;
    }

    /**
     * 登出
     */
    public void accountLogout() {

        // 移除帐号数据
        mLoginDataAdapter.removeAccountData();

        // 移除帐号其他信息
        mLoginDataAdapter.removeAccountInfo();
        
        // 移除之前已选择的图片
        boolean blDeleted = ImageFileLogic.deleteFile(ImageFileLogic.TEMP_PHOTO_FILE_PATH);
        // A false result only skips the log; logout carries on and clears the gesture flag either
        // way.
        if (blDeleted) {
        	Log.d(TAG, "delete select pic file OK");
        }

        // 置手势密码设置位
        mLoginDataAdapter.setGesturePassword(false);
    }

}
