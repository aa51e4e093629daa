package cn.sh.changxing.mobile.mijia.cloud.together.response;

/**
 * Response body of a group creation.
 */
public class CreateGroupResponse {

	/**
	 * Id of the new group, which every later request about this group needs.
	 */
	private String groupId; // 群组ID

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
