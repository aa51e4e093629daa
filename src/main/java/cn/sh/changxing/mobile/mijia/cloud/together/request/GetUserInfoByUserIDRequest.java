package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for one user's information.
 */
public class GetUserInfoByUserIDRequest {

	/**
	 * The user looked up, which may differ from the signed-in user.
	 */
	private String userId; // 用户ID

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
