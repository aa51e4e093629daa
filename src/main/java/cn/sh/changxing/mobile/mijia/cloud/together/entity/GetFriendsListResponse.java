package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import java.util.List;

/**
 * Response body with one page of friends.
 */
public class GetFriendsListResponse {

	/**
	 * Null, not empty, when the JSON has no memberList; check before iterating.
	 */
	private List<UserInfo> memberList; // 好友列表

	public List<UserInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<UserInfo> memberList) {
		this.memberList = memberList;
	}
}
