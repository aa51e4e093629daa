package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;

import java.util.List;

/**
 * Response body with the members of a group.
 */
public class GetGroupUserInfoResponse {

	/**
	 * Null when absent from the JSON. Members compare by user id only.
	 */
	private List<UserInfo> memberList; // 群成员

	public List<UserInfo> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<UserInfo> memberList) {
		this.memberList = memberList;
	}
}
