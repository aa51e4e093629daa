package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for leaving a group.
 */
public class ExitGroupRequest {

	/**
	 * Only the group is sent; the leaving user is not named here.
	 */
	private String groupId; // 群组ID

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
