package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;

import java.util.List;

/**
 * Response body with the group members in car-team mode.
 */
public class GetCarTeamModleUserListResponse {

	/**
	 * UserInfo compares by user id, so these can be matched against the full member list.
	 */
	private List<UserInfo> userList; // 开车模式成员

	public List<UserInfo> getUserList() {
		return userList;
	}

	public void setUserList(List<UserInfo> userList) {
		this.userList = userList;
	}
}
