/*
 * Request body carrying a single email address for a mail check, built on EmptyBody.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

public class CheckMailReqBodyEntity extends EmptyBody{

	// 邮箱
	private String mEmail;

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}
	
	
}
