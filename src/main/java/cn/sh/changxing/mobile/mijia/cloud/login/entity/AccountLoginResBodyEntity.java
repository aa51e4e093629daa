/*
 * Login response body holding the account id, access token, account status and last login time,
 * each kept as a string exactly as set.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

public class AccountLoginResBodyEntity extends EmptyBody{
	 
	// 账号ID
	private String accountId;
	
	// 授权字符串
	private String mAccessToken;
	
	// 账号状态
	private String mAccountStatus;
	
	// 最后登录时间
	private String mLastloginTime;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public String getAccountStatus() {
		return mAccountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		mAccountStatus = accountStatus;
	}

	public String getLastloginTime() {
		return mLastloginTime;
	}

	public void setLastloginTime(String lastloginTime) {
		mLastloginTime = lastloginTime;
	}

}
