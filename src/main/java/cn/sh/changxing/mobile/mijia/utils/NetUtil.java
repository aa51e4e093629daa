/*
 * Classifies the active network through the application instance rather than a caller's context,
 * so it can be called from anywhere once that instance exists. A missing or unconnected network
 * counts as disabled.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.sh.changxing.mobile.mijia.CXApplication;

/**
 * 当前网络的类型(使用应用的上下文)
 */
public class NetUtil {
	public static final int TYPE_NET_WORK_DISABLED = 0;// 网络不可用
	public static final int TYPE_CM_CU_WAP = 4;// 移动联通wap
	public static final int TYPE_CT_WAP = 5;// 电信wap
	public static final int TYPE_OTHER_NET = 6;// 其他网络

	private static NetworkInfo getActiveNetworkInfo() {
		CXApplication app = CXApplication.getInstance();
		if (app == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 网络类型：不可用、移动联通wap(需经代理10.0.0.172)、电信wap(需经代理10.0.0.200)、其他
	 */
	public static int checkNetworkType() {
		NetworkInfo info = getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return TYPE_NET_WORK_DISABLED;
		}
		// The APN name comes from the mobile network's extra info and is matched by lowercase
		// prefix, e.g. "CMWAP" or "uniwap" give the 移动联通 type; Wi-Fi, a null APN and any other APN
		// fall through to the other-network type.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null) {
			String apn = info.getExtraInfo().toLowerCase();
			if (apn.startsWith("ctwap")) {
				return TYPE_CT_WAP;
			}
			if (apn.startsWith("cmwap") || apn.startsWith("uniwap") || apn.startsWith("3gwap")) {
				return TYPE_CM_CU_WAP;
			}
		}
		return TYPE_OTHER_NET;
	}

	/**
	 * 当前是否为移动网络(非WIFI)
	 */
	public static boolean isMobileNet() {
		// Uses the same connected check as checkNetworkType, so an unconnected mobile network
		// counts as not mobile.
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
