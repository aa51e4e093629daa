/*
 * Reports whether the device has a usable network by asking Android's ConnectivityManager about
 * Wi-Fi first and then mobile data, using TelephonyManager only to log the mobile radio type. It
 * also holds carrier WAP names, proxy addresses and the preferred-APN content URI as shared
 * constants.
 */
package cn.sh.changxing.module.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import cn.sh.changxing.module.http.log.MyLogger;

public class NetUtils {
	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	public static final String WAP_3G = "3gwap";
	public static final String UNIWAP = "uniwap";
	public static final String CMWAP = "cmwap";
	public static final String CTWAP = "ctwap";// 中国电信代理
	public static final String TYPE_CM_CU_WAP_IP = "10.0.0.172";
	public static final String TYPE_CT_WAP_IP = "10.0.0.200";
	public static final int TYPE_NET_WORK_DISABLED = 0;// 网络不可用
	public static final int TYPE_CM_CU_WAP = 4;// 移动联通wap
	public static final int TYPE_CT_WAP = 5;// 电信wap
	public static final int TYPE_OTHER_NET = 6;// 其他网络
	private static MyLogger logger = MyLogger.getLogger(NetUtils.class
			.getSimpleName());

	/**
	 * Returns TYPE_OTHER_NET when Wi-Fi or mobile data is connected, on any radio type; no
	 * connection gives TYPE_NET_WORK_DISABLED. The WAP codes are never returned here.
	 */
	public static int checkNetworkType(Context mContext) {
		// 有可用连接时返回 TYPE_OTHER_NET，否则返回 TYPE_NET_WORK_DISABLED
		int netType = TYPE_OTHER_NET;
		try {
			// Wi-Fi is checked first, so a device with both links takes the Wi-Fi branch and the
			// mobile state is never read.
			ConnectivityManager cwjManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifi = cwjManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (NetworkInfo.State.CONNECTED == wifi) {
				logger.d("-----------------WIFI 连接--------------");
			} else {
				// Network type 0 is ConnectivityManager.TYPE_MOBILE.
				NetworkInfo.State mobile = cwjManager.getNetworkInfo(0).getState();
				if (NetworkInfo.State.CONNECTED == mobile) {
					logger.d("-----------------手机 连接--------------");
					TelephonyManager tm = (TelephonyManager) mContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					int networkType = tm.getNetworkType();
					// These radio-type branches only log; each one leaves netType at
					// TYPE_OTHER_NET.
					if (networkType == TelephonyManager.NETWORK_TYPE_1xRTT) {
						logger.d("-----------------1X 连接--------------");
					} else if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) {
						logger.d("-----------------3G 连接--------------");
					} else {
						netType = TYPE_OTHER_NET;
						logger.d("-----------------其他 连接--------------");
					}
				} else {
					// The literal 0 equals TYPE_NET_WORK_DISABLED, and this is the only path that
					// lowers netType.
					netType = 0;
					logger.d("-----------------无连接--------------");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netType;
	}

}
