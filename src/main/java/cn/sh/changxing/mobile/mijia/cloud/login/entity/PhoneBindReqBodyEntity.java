/*
 * Request body for binding a phone, pairing the mobile number with its verification code.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

public class PhoneBindReqBodyEntity {

	// 手机号
	private String mMobile;
	
	// 手机验证码
	private String mMobileVcode;

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		mMobile = mobile;
	}

	public String getMobileVcode() {
		return mMobileVcode;
	}

	/**
	 * The setter for the code is named seMobileVcode, so callers must use that exact name.
	 */
	public void seMobileVcode(String mobileVcode) {
		mMobileVcode = mobileVcode;
	}
	
	
	
}
