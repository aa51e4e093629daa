/*
 * Wraps a single UserInfo; getUserInfo returns null until setUserInfo has been given a value.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;

/**
 * Response body with the user information.
 */
public class GetUserInfoResponse {

	private UserInfo userInfo; // 用户信息

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
