/*
 * Login request body holding the login name, account type and password as plain strings, built on
 * the EmptyBody base used for HTTP entity bodies.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

public class AccountLoginReqBodyEntity extends EmptyBody{
	
	// 登录名
	private String mLoginName;
	
	// 账号类型
	private String mAccountType;
	
	// 密码
	private String mPassWord;

	public String getLoginName() {
		return mLoginName;
	}

	public void setLoginName(String loginName) {
		mLoginName = loginName;
	}

	public String getAccountType() {
		return mAccountType;
	}

	public void setAccountType(String accountType) {
		mAccountType = accountType;
	}

	/**
	 * The getter and setter are named Password while the field is mPassWord.
	 */
	public String getPassword() {
		return mPassWord;
	}

	public void setPassword(String passWord) {
		mPassWord = passWord;
	}
	
	

}
