/*
 * Request body holding one Location for a nearby-route query. The position stays null until it is
 * set.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

public class GetNearbyRouteListReqBodyEntity {
	/*GPS位置信息*/
	private Location position;

	public Location getPosition() {
		return position;
	}

	public void setPosition(Location position) {
		this.position = position;
	}
}
