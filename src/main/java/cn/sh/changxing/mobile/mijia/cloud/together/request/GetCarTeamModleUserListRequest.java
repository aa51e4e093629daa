package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for the members of a group who are in car-team mode.
 */
public class GetCarTeamModleUserListRequest {

	/**
	 * Group to query; the answer is a subset of its members.
	 */
	private String groupId; // 群组ID

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
