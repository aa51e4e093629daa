package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import java.util.List;

/**
 * One page of routes; the total is sent as a string.
 */
public class GetRouteListResBodyEntity {

	/*总条数*/
	private String total;

	/*路线列表*/
	private List<RouteEntity> routeList;

	/**
	 * Total across all pages as a string, not the size of this page's routeList.
	 */
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<RouteEntity> getRouteList() {
		return routeList;
	}

	public void setRouteList(List<RouteEntity> routeList) {
		this.routeList = routeList;
	}
}
