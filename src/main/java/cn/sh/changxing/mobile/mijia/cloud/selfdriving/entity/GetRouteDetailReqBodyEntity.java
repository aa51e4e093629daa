package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

/**
 * Request body for one route's detail.
 */
public class GetRouteDetailReqBodyEntity {

	/*路线ID*/
	private String routeId;

	public String getRouteId() {
		return routeId;
	}

	/**
	 * Id of the one route whose detail is asked for; stored as given.
	 */
	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}
}
