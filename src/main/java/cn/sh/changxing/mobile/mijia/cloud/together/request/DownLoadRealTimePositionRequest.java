package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for the latest position of one user.
 */
public class DownLoadRealTimePositionRequest {

	/**
	 * The user whose position is wanted, not necessarily the requesting user.
	 */
	private String userId; // 用户ID

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
