/*
 * Saves and reads int, string and boolean settings in one private preferences file, always reached
 * through the application instance, so callers need no Context. Each value lives under a
 * caller-chosen key. A getter returns its default when the key is absent.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sh.changxing.mobile.mijia.CXApplication;

/**
 * 一些存储SharePreference的方法
 * 
 */
public class SharePreferUtils {
	
	//用于存储配置信息
	private static final String PREFER_NAME = "mijia_prefer";
	
	public static void saveIntPrefer(String key, int val){
		SharedPreferences sp = CXApplication.getInstance().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		// commit() writes to storage synchronously, so the caller waits until the write finishes.
		sp.edit().putInt(key, val).commit();
	}
	public static int getIntPrefer(String key, int defVal){
		SharedPreferences sp = CXApplication.getInstance().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, defVal);
	}
	
	public static void saveStringPrefer(String key, String val){
		SharedPreferences sp = CXApplication.getInstance().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(key, val).commit();
	}
	public static String getStringPrefer(String key, String defVal){
		SharedPreferences sp = CXApplication.getInstance().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, defVal);
	}
	
	public static void saveBooleanPrefer(String key, boolean val){
		SharedPreferences sp = CXApplication.getInstance().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, val).commit();
	}
	public static boolean getBooleanPrefer(String key, boolean defVal){
		SharedPreferences sp = CXApplication.getInstance().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, defVal);
	}
	

}
