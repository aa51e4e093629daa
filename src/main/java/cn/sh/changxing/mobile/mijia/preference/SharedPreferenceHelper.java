/*
 * Wraps one app-private preferences file named by the caller. Each setter, removeData and
 * clearData opens an editor and commits it at once, so every write has been written to storage by
 * the time the method returns.
 */
package cn.sh.changxing.mobile.mijia.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 对一个私有SharedPreferences文件的读写封装
 */
public class SharedPreferenceHelper {
	private SharedPreferences mSharedPreferences;

	/**
	 * @param context 上下文
	 * @param fileName 存储文件名
	 */
	public SharedPreferenceHelper(Context context, String fileName) {
		mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public String getStringValue(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	public void setStringValue(String key, String value) {
		// commit blocks on disk I/O and returns whether it succeeded; that result is not passed on
		// to the caller.
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return mSharedPreferences.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * 删除一项数据
	 */
	public void removeData(String key) {
		mSharedPreferences.edit().remove(key).commit();
	}

	/**
	 * 清除文件中所有数据
	 */
	public void clearData() {
		mSharedPreferences.edit().clear().commit();
	}
}
