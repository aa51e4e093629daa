/*
 * Carries a group id and the member ids to add or remove; the same body serves both operations, so
 * which one is meant is not stored here.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.request;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberId;

import java.util.List;

/**
 * Request body for adding or removing group members.
 */
public class OperatingGroupMemberRequest {

	private String groupId; // 群组ID
	/**
	 * The list is held by reference, so later changes to the caller's list show in this request.
	 */
	private List<MemberId> memberList; // 成员列表

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public List<MemberId> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<MemberId> memberList) {
		this.memberList = memberList;
	}
}
