/*
 * A mutable holder of three profile strings for a request body, filled by setters and read by
 * getters with no validation.
 */
package cn.sh.changxing.mobile.mijia.cloud.login.entity;

import cn.sh.changxing.module.http.entity.base.EmptyBody;

/**
 * Request body setting the user's name, nickname and gender.
 */
public class AccountInfoReqBodyEntity extends EmptyBody {

	// 用户名
	private String mName;

	// 昵称
	private String mNickName;

	// 性别
	private String mGender;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public String getGender() {
		return mGender;
	}

	/**
	 * Any string, including null, is stored as is; no gender codes are checked here.
	 */
	public void setGender(String gender) {
		mGender = gender;
	}
}
