/*
 * Reads the running package's version code and name from PackageManager, falling back to fixed
 * defaults when the lookup fails. It also compares that code with the number stored under
 * "version" through SharePreferUtils. This tells whether the app has just been installed or
 * upgraded, and whether a higher stored version exists.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.sh.changxing.mobile.mijia.CXApplication;

/**
 * 跟版本相关的工具方法
 *
 */
public class VersionUtils {
	private static final int VERSION_DEFAULT = 1;
	
	public static int getVersion(Context cx){
		PackageInfo info = null;
		try {
			info = cx.getPackageManager().getPackageInfo(
					cx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to VERSION_DEFAULT (1) when the package lookup fails.
		return info == null ? VERSION_DEFAULT : info.versionCode;
	}
	
	public static String getVersionName(Context cx){
		PackageInfo info = null;
		try {
			info = cx.getPackageManager().getPackageInfo(
					cx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Falls back to "0.1.0" when the package lookup fails.
		return info == null ? "0.1.0" : info.versionName;
	}
	
	/**
	 * 是否是第一次启动，通过版本号判断
	 * @param cx
	 * @return
	 */
	public static boolean isFirstRun(Context cx){
		boolean isFirst = false;
		// Uses the application instance, not cx. With nothing stored (0) and version code 5, the
		// first call returns true and stores 5; later calls return false until the code rises.
		int currentVersion = VersionUtils.getVersion(CXApplication.getInstance());
		int lastVersion = SharePreferUtils.getIntPrefer("version", 0);
		if (lastVersion < currentVersion) {
			// 如果上次记录的版本号比现在还小，表明是升级安装，或者第一次安装
			isFirst = true;
			// 把现在的版本号存起来
			SharePreferUtils.saveIntPrefer("version", currentVersion);
		}
		return isFirst;
	}

	/**
	 * 判断本地是否有新版本可供更新
	 * @return true 有新版本，false 无新版本
	 */
	public static boolean isHasNewVersion(){
		boolean isHas = false;
		int currentVersion = VersionUtils.getVersion(CXApplication.getInstance());
		// Returns true only when the stored number is higher than the installed version code.
		int serviceVersion = SharePreferUtils.getIntPrefer("version", 0);
		if (serviceVersion > currentVersion) {
			isHas = true;
		}
		return isHas;
	}
	
	
}
