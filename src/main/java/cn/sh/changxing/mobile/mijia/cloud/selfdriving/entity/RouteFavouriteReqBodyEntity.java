package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

/**
 * Request body collecting (flg "1") or uncollecting (flg "2") a route.
 */
public class RouteFavouriteReqBodyEntity {

	/*路线ID*/
	private String routeId;

	/*收藏标识 1:收藏; 2:取消收藏*/
	private String flg;

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getFlg() {
		return flg;
	}

	/**
	 * String flag: "1" collects, "2" uncollects. Other values are not rejected here.
	 */
	public void setFlg(String flg) {
		this.flg = flg;
	}
}
