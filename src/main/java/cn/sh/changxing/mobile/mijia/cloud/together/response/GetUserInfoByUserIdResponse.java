/*
 * Wraps the single UserInfo record of a reply under the property memberInfo, with a plain getter
 * and setter.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;

public class GetUserInfoByUserIdResponse {

	private UserInfo memberInfo;

	public UserInfo getMemberInfo() {
		return memberInfo;
	}

	public void setMemberInfo(UserInfo memberInfo) {
		this.memberInfo = memberInfo;
	}
	

}
