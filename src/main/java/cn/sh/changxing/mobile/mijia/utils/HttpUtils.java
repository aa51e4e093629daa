/*
 * Builds the header map sent with every request and recognises the result code for an expired
 * login. Headers are rebuilt on each call from the stored login data, so they follow the current
 * login state.
 */
package cn.sh.changxing.mobile.mijia.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.MobileConstants;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 通信共通处理：请求头、登录失效判断
 */
public class HttpUtils {

	/** 请求头：登录token */
	public static final String HEADER_ACCESS_TOKEN = "AccessToken";
	/** 请求头：登录用户名 */
	public static final String HEADER_USER_NAME = "UserName";
	/** 请求头：应用类型 */
	public static final String HEADER_APP_TYPE = "AppType";
	/** 请求头：应用版本 */
	public static final String HEADER_APP_VERSION = "AppVersion";

	/** 结果代码：登录已失效(token过期或无效)，需要重新登录 */
	public static final String RES_CODE_LOGIN_INVALID = "9001";

	/**
	 * 所有请求共用的请求头。已登录时带上token和用户名。
	 */
	public static Map<String, String> getCommHttpHeader(Context context) {
		// A fresh map per call, so a caller may add request-specific headers without affecting
		// other requests.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_APP_TYPE, MobileConstants.APPTYPE);
		headers.put(HEADER_APP_VERSION, VersionUtils.getVersionName(context));
		LoginDataAdapter loginDataAdapter = new LoginDataAdapter(context);
		String token = loginDataAdapter.getAccountToken();
		// The user name is added only together with a non-empty token; a logged-out user sends
		// just the app type and version.
		if (!TextUtils.isEmpty(token)) {
			headers.put(HEADER_ACCESS_TOKEN, token);
			headers.put(HEADER_USER_NAME, loginDataAdapter.getAccountUserName());
		}
		return headers;
	}

	/**
	 * 结果代码是否表示登录已失效
	 */
	public static boolean isLoadError(String resCode) {
		// Constant-first comparison returns false for a null code instead of throwing.
		return RES_CODE_LOGIN_INVALID.equals(resCode);
	}
}
