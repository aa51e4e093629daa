/*
 * Request body for a password reset, built on EmptyBody, holding the login name, the verification
 * code type, the code the user typed and the new password.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

public class ResetPwdReqBodyEntity extends EmptyBody{

	private String mLoginName;
	
	/**
	 * The code type is sent alongside mInputVcode in the same body.
	 */
	private String mVcodeType;
	
	private String mInputVcode;
	
	private String mPassword;

	public String getLoginName() {
		return mLoginName;
	}

	public void setLoginName(String loginName) {
		mLoginName = loginName;
	}

	public String getVcodeType() {
		return mVcodeType;
	}

	public void setVcodeType(String vcodeType) {
		mVcodeType = vcodeType;
	}

	public String getInputVcode() {
		return mInputVcode;
	}

	public void setInputVcode(String inputVcode) {
		mInputVcode = inputVcode;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}
	
	
}
