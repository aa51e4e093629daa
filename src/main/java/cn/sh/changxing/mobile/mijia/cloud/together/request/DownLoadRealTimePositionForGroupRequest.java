package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for the latest positions of a group's members.
 */
public class DownLoadRealTimePositionForGroupRequest {

	/**
	 * The answer carries one position entry per member of this group.
	 */
	private String groupId; // 群组ID

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
