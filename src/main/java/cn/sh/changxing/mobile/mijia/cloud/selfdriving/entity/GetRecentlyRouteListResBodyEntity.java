package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import java.util.List;

/**
 * Recent, nearby or searched routes; the total is sent as a string.
 */
public class GetRecentlyRouteListResBodyEntity {

	/*总条数*/
	private String total;

	/*路线列表*/
	private List<RecentlyRouteEntity> routeList;

	/**
	 * Total across all pages as a string, not the size of routeList; null until set.
	 */
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<RecentlyRouteEntity> getRouteList() {
		return routeList;
	}

	public void setRouteList(List<RecentlyRouteEntity> routeList) {
		this.routeList = routeList;
	}
}
