/*
 * A mutable holder of the provider type plus the app id, user id and token the provider issued,
 * all strings passed through unchecked.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

/**
 * Request body of a third-party login: account type 1 QQ, 2 Wechat, 3 Weibo.
 */
public class ThirdPartyLoginReqEntity extends EmptyBody {

	// 账号类型
	private String mAccountType;

	// 第三方应用ID
	private String mAppId;

	// 第三方用户ID
	private String mOpenId;

	// 第三方授权字符串
	private String mOpenToken;

	public String getAccountType() {
		return mAccountType;
	}

	/**
	 * The type is a string such as "1", not a number, so callers must pass the code as text; no
	 * other value is rejected here.
	 */
	public void setAccountType(String accountType) {
		mAccountType = accountType;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenToken() {
		return mOpenToken;
	}

	public void setOpenToken(String openToken) {
		mOpenToken = openToken;
	}
}
