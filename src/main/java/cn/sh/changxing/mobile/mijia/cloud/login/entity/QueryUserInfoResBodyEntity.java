/*
 * A mutable holder for the four user fields the query returns, each a plain string that is set and
 * read without checks.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

/**
 * Response body of the user info query.
 */
public class QueryUserInfoResBodyEntity extends EmptyBody {

	// 账号名
	private String mAccountName;

	// 昵称
	private String mNickName;

	// 手机号码
	private String mMobile;

	// 性别
	private String mGender;

	public String getAccountName() {
		return mAccountName;
	}

	public void setAccountName(String accountName) {
		mAccountName = accountName;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public String getMobile() {
		return mMobile;
	}

	/**
	 * The number is kept as a string, so leading zeros or a country prefix survive unchanged.
	 */
	public void setMobile(String mobile) {
		mMobile = mobile;
	}

	/**
	 * Gender arrives as a string code; nothing here maps it to a meaning.
	 */
	public String getGender() {
		return mGender;
	}

	public void setGender(String gender) {
		mGender = gender;
	}
}
