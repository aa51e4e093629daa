/*
 * Request body for resetting an account's mobile number, pairing the new mobile number with its
 * verification code.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

public class ResetAccountMobileReqBodyEntity {

	private String mMobile;
	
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

	public void setMobileVcode(String mobileVcode) {
		mMobileVcode = mobileVcode;
	}
	
	
}
