package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

/**
 * Paging request for a route's opinions (or the user's own); paged by index or by time stamp.
 */
public class GetRouteOpinionListReqBodyEntity {

	/*帐号*/
	private String accountId;

	/*路线ID*/
	private String routeId;

	/*每页条数*/
	private String pageSize;

	/*当前页号*/
	private String pageIndex;

	/*发布时间戳*/
	private String timeStamp;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPageIndex() {
		return pageIndex;
	}

	/**
	 * Paging uses either the page index or the time stamp. All paging values are strings, not
	 * checked here.
	 */
	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Publish time stamp to page from, used instead of pageIndex.
	 */
	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
