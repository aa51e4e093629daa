package cn.sh.changxing.mobile.mijia.cloud.together.entity;

/**
 * One member id in a group create or member change request.
 */
public class MemberId {

	/**
	 * Wrapped in an object so the JSON list is of {"memberId": ...} entries.
	 */
	private String memberId; // 成员ID

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
