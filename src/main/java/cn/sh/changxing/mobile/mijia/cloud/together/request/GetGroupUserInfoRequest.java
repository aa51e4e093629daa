package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for the members of a group.
 */
public class GetGroupUserInfoRequest {

	/**
	 * The group whose members come back in GetGroupUserInfoResponse.
	 */
	private String groupId; // 群组ID

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
