/*
 * Wraps the collected routes as RouteEntity items; unlike the paged route lists, it carries no
 * total count.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import java.util.List;

/**
 * The routes the user has collected.
 */
public class GetRouteFavouriteResBodyEntity {

	/*收藏路线列表*/
	private List<RouteEntity> routeList;

	public List<RouteEntity> getRouteList() {
		return routeList;
	}

	public void setRouteList(List<RouteEntity> routeList) {
		this.routeList = routeList;
	}
}
