package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

/**
 * Request body for registering an account with a mobile number and its verification code.
 */
public class RegisterAccountReqBodyEntity extends EmptyBody {

	// 用户名
	private String mUserName;

	// 密码
	private String mUserPassword;

	// 手机号码
	private String mMobile;

	// 手机验证码
	private String mMobileVcode;

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getUserPassword() {
		return mUserPassword;
	}

	/**
	 * Stored as given; this class does no hashing or checking of the password.
	 */
	public void setUserPassword(String userPassword) {
		mUserPassword = userPassword;
	}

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
	 * The verification code for the mobile above; both go in the same request.
	 */
	public void setMobileVcode(String mobileVcode) {
		mMobileVcode = mobileVcode;
	}
}
