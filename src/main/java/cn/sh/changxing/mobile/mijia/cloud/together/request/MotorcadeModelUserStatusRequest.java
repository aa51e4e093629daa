package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body asking whether car-team mode is on for a group chat or a private chat.
 */
public class MotorcadeModelUserStatusRequest {

	/**
	 * groupId is for a group chat and userId for a private chat; userType carries a UserType value
	 * as a string.
	 */
	private String groupId; // 群组ID
	private String userId; // 用户ID
	private String userType; // 用户类型，UserType的值

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
