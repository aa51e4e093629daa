package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

/**
 * Request body for one mate (together) item; the account id is sent only when signed in.
 */
public class GetRouteMateItemReqBodyEntity {

	/*结伴ID*/
	private String teamId;

	/*帐号*/
	private String accountId;

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getAccountId() {
		return accountId;
	}

	/**
	 * Set only when signed in; otherwise it stays null.
	 */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
