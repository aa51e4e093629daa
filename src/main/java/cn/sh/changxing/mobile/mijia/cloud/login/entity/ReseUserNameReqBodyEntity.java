package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

/**
 * Request body for setting the account's user name.
 */
public class ReseUserNameReqBodyEntity extends EmptyBody {

	// 用户名
	private String mUserName;

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}
}
