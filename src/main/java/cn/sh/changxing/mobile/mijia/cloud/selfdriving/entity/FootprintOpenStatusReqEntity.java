package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

/**
 * Request body asking for the footprint switch of one user.
 */
public class FootprintOpenStatusReqEntity {

	/*用户ID*/
	private String userId;

	public String getUserId() {
		return userId;
	}

	/**
	 * The user whose footprint switch is asked for; null until set.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
