/*
 * Request body for a paged route search filtered by a trip-length range in days and a destination.
 * Every field is a string passed through unchanged, so the range bounds and paging numbers are not
 * checked against each other here.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

public class GetRouteListReqBodyEntity {
	
	/*天 数区间（最小值）*/
	private String routeDurationMin;
	/*天 数区间（最大值）*/
	private String routeDurationMax;
	/*目 的 地*/
	private String destination;
	/*每 页 条 数*/
	private String pageSize;
	/*当 前 页 号*/
	private String pageIndex;
	
	public String getRouteDurationMin() {
		return routeDurationMin;
	}
	public void setRouteDurationMin(String routeDurationMin) {
		this.routeDurationMin = routeDurationMin;
	}
	public String getRouteDurationMax() {
		return routeDurationMax;
	}
	public void setRouteDurationMax(String routeDurationMax) {
		this.routeDurationMax = routeDurationMax;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	/**
	 * The page index is sent exactly as set; whether pages count from 0 or 1 is not decided in
	 * this class.
	 */
	public String getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(String pageIndex) {
		this.pageIndex = pageIndex;
	}
	
}
