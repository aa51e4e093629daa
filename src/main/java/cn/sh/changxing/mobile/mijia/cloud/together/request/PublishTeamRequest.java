/*
 * Gathers the fields for publishing a mate team on a route behind plain getters and setters; no
 * field is checked or converted here.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.request;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

/**
 * Request body for publishing a mate team on a route; times as yyyyMMddHHmmss.
 */
public class PublishTeamRequest {

	private String routeId; // 路线ID
	/**
	 * startTime and endTime are plain strings; nothing here parses them or checks that the start
	 * comes before the end.
	 */
	private String startTime; // 出发时间
	private String endTime; // 结束时间
	private String teamInfo; // 结伴说明
	/**
	 * The Location is held by reference, not copied, so later changes to it show in the request.
	 */
	private Location location; // 集合地点

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTeamInfo() {
		return teamInfo;
	}

	public void setTeamInfo(String teamInfo) {
		this.teamInfo = teamInfo;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
