/*
 * Request body carrying a single mobile number for a phone check, built on EmptyBody.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

public class CheckPhoneReqBodyEntity extends EmptyBody{

	// 手机号码
	private String mMobile;

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		mMobile = mobile;
	}
	
	
	
}
