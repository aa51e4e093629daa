package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for one page of a team's comments, older than the time stamp.
 */
public class TogetherCommentListRequest {

	/**
	 * An account id, not a user id.
	 */
	private String accountId; // 账户ID
	private String teamId; // 团队ID
	private String pageSize; // 每页条数
	/**
	 * Paging runs by time stamp, not by page index: the page holds comments older than this stamp.
	 */
	private String timeStamp; // 时间戳

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTeamId() {
		return teamId;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
