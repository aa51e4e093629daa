package cn.sh.changxing.mobile.mijia.cloud.together.request;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.MemberId;

import java.util.List;

/**
 * Request body for creating a group with the given members.
 */
public class CreateGroupRequest {

	/**
	 * Each member is wrapped as a MemberId, so the JSON is a list of objects, not plain ids.
	 */
	private List<MemberId> memberList; // 群成员

	public List<MemberId> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<MemberId> memberList) {
		this.memberList = memberList;
	}
}
