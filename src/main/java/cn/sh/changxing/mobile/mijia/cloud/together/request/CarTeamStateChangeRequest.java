/*
 * Holds four string properties, user type, user ID, group ID and operation type, each with a plain
 * getter and setter and null until set.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.request;

public class CarTeamStateChangeRequest {
	
	/**
	 * Spelled uesrType, matching its accessors, so a rename must change all three together.
	 */
	private String uesrType;
	private String uesrId;
	private String groupId;

	private String operateType;

	public String getUesrType() {
		return uesrType;
	}

	public void setUesrType(String uesrType) {
		this.uesrType = uesrType;
	}
	
	public String getUesrId() {
		return uesrId;
	}

	public void setUesrId(String uesrId) {
		this.uesrId = uesrId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}
	
}
