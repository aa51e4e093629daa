package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity;

/**
 * Row of the group member table: one member of one group.
 */
public class GroupMember {

	private String groupID; // 群组ID
	private String userId; // 用户ID
	private String nickName; // 昵称
	private String userSex; // 性别

	/**
	 * The accessors spell groupID with capital ID, unlike userId; mapping by name must use this
	 * exact spelling.
	 */
	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserSex() {
		return userSex;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}
}
