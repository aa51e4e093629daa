/*
 * Request body carrying a single user name for an account check, built on EmptyBody.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

public class CheckAccountReqBodyEntity extends EmptyBody{

	private String mUserName;

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}
	
	
}
