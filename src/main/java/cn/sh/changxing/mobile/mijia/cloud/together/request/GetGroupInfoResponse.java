package cn.sh.changxing.mobile.mijia.cloud.together.request;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.GroupInfo;

import java.util.List;

/**
 * Response body with the groups the user belongs to.
 */
public class GetGroupInfoResponse {

	/**
	 * Null, not empty, when the JSON has no groupList; check before iterating.
	 */
	private List<GroupInfo> groupList; // 群组列表

	public List<GroupInfo> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<GroupInfo> groupList) {
		this.groupList = groupList;
	}
}
