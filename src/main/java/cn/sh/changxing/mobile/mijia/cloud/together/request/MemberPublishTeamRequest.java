package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for one page of the teams a member has joined.
 */
public class MemberPublishTeamRequest {

	/**
	 * The member whose joined teams are listed, one page at a time.
	 */
	private String memberId; // 成员ID
	/**
	 * Page index and size are sent as strings; callers convert numbers first.
	 */
	private String pageIndex; // 页码
	private String pageSize; // 每页条数

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
