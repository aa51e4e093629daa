/*
 * Pages the friend list by a string index and size.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.entity;

/**
 * Request body for one page of the friend list.
 */
public class GetFriendsListRequest {

	private String pageIndex; // 页码
	private String pageSize; // 每页条数

	public GetFriendsListRequest() {
	}

	/**
	 * Size comes first and index second, so new GetFriendsListRequest("20", "1") sets pageSize
	 * "20" and pageIndex "1".
	 */
	public GetFriendsListRequest(String pageSize, String pageIndex) {
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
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
