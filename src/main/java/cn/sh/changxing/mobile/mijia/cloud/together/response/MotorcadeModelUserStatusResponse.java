package cn.sh.changxing.mobile.mijia.cloud.together.response;

/**
 * Response body with the car-team mode status of a chat.
 */
public class MotorcadeModelUserStatusResponse {

	/**
	 * Kept as the server's string; nothing here parses or checks its value.
	 */
	private String status; // 开车模式状态

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
