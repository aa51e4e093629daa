package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for a user's portrait.
 */
public class GetUserPortraitRequest {

	/**
	 * Keyed by account id, not by the user id the other requests use.
	 */
	private String accountId; // 账户ID

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
