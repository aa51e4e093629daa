/*
 * Stores the logged-in account's token, status, last login time, user name, profile fields,
 * account key and gesture lock settings as entries in a preference store named "Login". Getters
 * read these back with "" or false as the default. All instances share one static
 * SharedPreferenceHelper and one static listener list, so the first Context passed in opens the
 * store, and a listener registered through one instance hears changes made through any other.
 * Listeners are notified after writes by setAccountData, removeAccountData and setAccountKey, and
 * by no other setter.
 */
package cn.sh.changxing.mobile.mijia.preference.adapter;

import android.content.Context;
import android.os.Environment;

import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.dispatcher.Dispatcher;
import cn.sh.changxing.mobile.mijia.preference.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginDataAdapter {
	private static final String LOGIN_SHARE_PREF_FILE_NAME = "Login";
	/**
	 * Created by the first constructor call and reused by every later instance; volatile makes the
	 * assignment visible to other threads.
	 */
	private static volatile SharedPreferenceHelper mSharedPreferenceHelper = null;
	/**
	 * Static, so registrations outlive the adapter instance that made them; every access
	 * synchronizes on the list itself.
	 */
	private static final List<AccountDataChangeListener> listeners = new ArrayList<AccountDataChangeListener>();

	public LoginDataAdapter(Context context) {
		// Once the helper exists, later contexts are ignored, so the store stays bound to the
		// first Context given.
		if (null == mSharedPreferenceHelper) {
			mSharedPreferenceHelper = new SharedPreferenceHelper(context, LOGIN_SHARE_PREF_FILE_NAME);
		}
	}

	/**
	 * 保存登录信息
	 * @param accessToken 登录token
	 * @param accountStatus 账号状态
	 * @param lastloginTime 上次登陆时间
	 */
	public void setAccountData(String accessToken, String accountStatus, String lastloginTime) {
		mSharedPreferenceHelper.setStringValue("AccessToken", accessToken);
		mSharedPreferenceHelper.setStringValue("AccountStatus", accountStatus);
		mSharedPreferenceHelper.setStringValue("LastloginTime", lastloginTime);
		// Listeners run only after all three keys are written, so a callback calling
		// getAccountToken sees the new token.
		fireAccountDataChange();
	}

	/**
	 * 设置登录者用户名
	 * @param userName 用户名
	 */
	public void setUserName(String userName) {
		mSharedPreferenceHelper.setStringValue("UserName", userName);
	}

	/**
	 * 删除所有登录信息(注销用户)
	 */
	public void removeAccountData() {
		// Only the three session keys are removed here; UserName, AccountKey and the profile
		// fields stay (removeAccountInfo handles those).
		mSharedPreferenceHelper.removeData("AccessToken");
		mSharedPreferenceHelper.removeData("AccountStatus");
		mSharedPreferenceHelper.removeData("LastloginTime");
		// Message 1009 goes out through the Controller's dispatcher before local listeners are
		// notified; this line needs getDispathcer to return a non-null dispatcher.
		Dispatcher dispatcher = Controller.getInstance().getDispathcer();
		dispatcher.dispatchMessage(dispatcher.obtainMessage(1009));
		fireAccountDataChange();
	}
	
	public String getAccountKey() {
		return mSharedPreferenceHelper.getStringValue("AccountKey", "");
	}
	
	public void setAccountKey(String accountKey) {
		mSharedPreferenceHelper.setStringValue("AccountKey", accountKey);
		// Listeners are notified here, and the key also selects the head picture directory built
		// by getHeadFileDir.
		fireAccountDataChange();
	}
	
	public String getAccountPhone() {
		return mSharedPreferenceHelper.getStringValue("AccountPhone", "");
	}
	
	public void setAccountPhone(String phone) {
		mSharedPreferenceHelper.setStringValue("AccountPhone", phone);
	}
	
	public String getHeadFileDir() {
		// Example: with AccountKey "u42" the directory is <external storage>/headCache/u42/, and
		// both head picture paths below sit inside it, so they move whenever the key changes.
		return Environment.getExternalStorageDirectory() + "/headCache/" + getAccountKey() + "/";
	}
	
	public String getHeadFilePath() {
		return getHeadFileDir() + "head_pic.jpg";
	}
	
	public String getBackupHeadFilePath() {
		return getHeadFileDir() + "backup_head_pic.jpg";
	}
	
	public void setAccountNickName(String nickName) {
		mSharedPreferenceHelper.setStringValue("UserNickName", nickName);
	}
	
	public void setAccountGender(String gender) {
		mSharedPreferenceHelper.setStringValue("UserGender", gender);
	}
	
	public void setTempNickName(String nickName) {
		mSharedPreferenceHelper.setStringValue("TempNickName", nickName);
	}
	
	public void setTempGender(String gender) {
		mSharedPreferenceHelper.setStringValue("TempGender", gender);
	}
	
	public String getTempNickName() {
		return mSharedPreferenceHelper.getStringValue("TempNickName", "");
	}
	
	public String getTempGender() {
		return mSharedPreferenceHelper.getStringValue("TempGender", "");
	}
	
	/**
	 * Clears the profile fields, temporary fields and AccountKey without notifying listeners, and
	 * leaves the session keys and UserName in place.
	 */
	public void removeAccountInfo() {
		mSharedPreferenceHelper.removeData("UserNickName");
		mSharedPreferenceHelper.removeData("UserGender");
		mSharedPreferenceHelper.removeData("AccountPhone");
		mSharedPreferenceHelper.removeData("TempNickName");
		mSharedPreferenceHelper.removeData("TempGender");
		mSharedPreferenceHelper.removeData("AccountKey");
	}
	
	public String getAccountNickName() {
		return mSharedPreferenceHelper.getStringValue("UserNickName", "");
	}
	
	public String getAccountGender() {
		return mSharedPreferenceHelper.getStringValue("UserGender", "");
	}

	public void clearAccountData() {
		// Hands the whole Login store to the helper's clearData and fires no change event.
		mSharedPreferenceHelper.clearData();
	}

	/*****以下是手势密码修改的内容*****/
	public void setGesturePassword(boolean isLock) {
		mSharedPreferenceHelper.setBooleanValue("gesture_password", isLock);
	}
	/**
	 * Returns a boxed Boolean that is false when the flag was never set; getGestureTrail follows
	 * the same rule.
	 */
	public Boolean getGesturePassword() {
		return mSharedPreferenceHelper.getBooleanValue("gesture_password", false);
	}

	public void setGestureTrail(boolean isLock) {
		mSharedPreferenceHelper.setBooleanValue("gesture_trail", isLock);
	}
	public Boolean getGestureTrail() {
		return mSharedPreferenceHelper.getBooleanValue("gesture_trail", false);
	}

	/**
	 * Saved under the key lock_pwd exactly as passed; getLockPatterString returns "" until
	 * something is saved.
	 */
	public void setLockPatterString(String LockPatterString) {
		mSharedPreferenceHelper.setStringValue("lock_pwd",
                LockPatterString);
	}
	public String getLockPatterString() {
		return mSharedPreferenceHelper.getStringValue("lock_pwd",
				"");
	}

	/**
	 * 获取登录者用户名
	 */
	public String getAccountUserName() {
		return mSharedPreferenceHelper.getStringValue("UserName", "");
	}
	
	/**
	 * 获取登录token
	 */
	public String getAccountToken() {
		return mSharedPreferenceHelper.getStringValue("AccessToken", "");
	}
	
	/**
	 * 获取登录账号状态
	 */
	public String getAccountStatus() {
		return mSharedPreferenceHelper.getStringValue("AccountStatus", "");
	}
	
	/**
	 * 获取登录上一次登录时间
	 */
	public String getAccountLastloginTime() {
		return mSharedPreferenceHelper.getStringValue("LastloginTime", "");
	}


    /**
     * 添加一个Account信息变更监听
     */
    public void addAccountDataChangeListener(AccountDataChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * 移除一个Account信息的的监听
     */
    public void removeAccountDataChangeListener(AccountDataChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Callbacks run in registration order on the caller's thread while the list lock is held, so
     * other threads that add or remove listeners wait until the loop finishes.
     */
    private void fireAccountDataChange() {
        synchronized (listeners) {
            for (AccountDataChangeListener listener : listeners) {
                listener.onDataChanged();
            }
        }
    }

    /**
     * Carries no detail about what changed; implementers re-read whichever getters they need.
     */
    public interface AccountDataChangeListener {
        public void onDataChanged();
    }
}
