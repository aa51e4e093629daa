package cn.sh.changxing.mobile.mijia.cloud.together.request;

/**
 * Request body for one page of a user's footprints.
 */
public class GetUserTraceListRequest {

	/**
	 * Names whose footprints are listed, unlike GetMyTraceRequest, which sends no user.
	 */
	private String userId; // 用户ID
	/**
	 * Paging fields are strings, as in the other paged requests.
	 */
	private String pageIndex; // 页码
	private String pageSize; // 每页条数

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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
