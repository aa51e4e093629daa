/*
 * Holds a group ID and a group owner ID as two string properties with plain accessors, both null
 * until set.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.request;

public class SetGroupOwerRequest {
	
	private String groupId;
	
	private String groupOwnerID;

	public String getGroupOwnerID() {
		return groupOwnerID;
	}

	public void setGroupOwnerID(String groupOwnerID) {
		this.groupOwnerID = groupOwnerID;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
}
