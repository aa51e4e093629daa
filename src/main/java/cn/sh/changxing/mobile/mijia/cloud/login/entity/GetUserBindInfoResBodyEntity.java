package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

/**
 * Response body telling which mail address and mobile number a login name is bound to.
 */
public class GetUserBindInfoResBodyEntity extends EmptyBody {

	// 绑定邮箱
	private String mEmail;

	// 绑定手机号码
	private String mMobile;

	/**
	 * Both values stay null until set, so a caller reading them must allow for null.
	 */
	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public String getMobile() {
		return mMobile;
	}

	public void setMobile(String mobile) {
		mMobile = mobile;
	}
}
