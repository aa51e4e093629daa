/*
 * Request body for checking a mobile verification code, holding the mobile number, module type,
 * the code and the login name.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

/**
 * Unlike most bodies in this package, this class does not extend EmptyBody.
 */
public class CheckVerifyCodeReqBodyEntity {

	// 手机号
	private String mMobile;
	
	// 业务模块类型
	private String mModuleType;
	
	// 手机验证码
	private String mMobileVcode;
	
	// 登录名
	private String mLoginName;

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		mMobile = mobile;
	}

	public String getModuleType() {
		return mModuleType;
	}

	public void setModuleType(String moduleType) {
		mModuleType = moduleType;
	}

	public String getMobileVcode() {
		return mMobileVcode;
	}

	public void setMobileVcode(String mobileVcode) {
		mMobileVcode = mobileVcode;
	}

	public String getLoginName() {
		return mLoginName;
	}

	public void setLoginName(String loginName) {
		mLoginName = loginName;
	}
	
	
}
