/*
 * Pairs a group id with its new name; neither is checked here, so a null or empty name passes
 * through unchanged.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for renaming a group.
 */
public class SetGroupNameRequest {

	private String groupId; // 群组ID
	private String groupName; // 群名称

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
