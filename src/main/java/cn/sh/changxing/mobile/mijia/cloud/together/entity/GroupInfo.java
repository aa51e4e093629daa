package cn.sh.changxing.mobile.mijia.cloud.together.entity;

/**
 * Plain holder for a group's id, owner and name; no field is checked or required.
 */
public class GroupInfo {
	private String groupId; // 群组ID
	private String groupOwnerID; // 群主
	private String groupName; // 车队名
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupOwnerID() {
		return groupOwnerID;
	}
	public void setGroupOwnerID(String groupOwnerID) {
		this.groupOwnerID = groupOwnerID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
}
