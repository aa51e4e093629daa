/*
 * Request body carrying only a login name, used to ask for a user's bind info.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

public class GetUserBindInfoReqBodyEntity {

	// 登陆名
	private String mLoginName;

	public String getLoginName() {
		return mLoginName;
	}

	public void setLoginName(String loginName) {
		mLoginName = loginName;
	}
	
	
}
