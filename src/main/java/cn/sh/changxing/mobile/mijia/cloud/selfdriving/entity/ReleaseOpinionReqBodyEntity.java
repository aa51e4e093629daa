/*
 * A mutable request holder: the route, the publish time and the text as strings, the images only
 * as ids, and the place as a Location object.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import java.util.List;

/**
 * Request body publishing an opinion on a route, with the uploaded image ids and the place.
 */
public class ReleaseOpinionReqBodyEntity {

	/*路线ID*/
	private String routeId;

	/*发布时间*/
	private String publishTime;

	/*动态描述*/
	private String opinionInfo;

	/*图片ID列表*/
	private List<String> imageIdList;

	/*位置信息*/
	private Location location;

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public String getPublishTime() {
		return publishTime;
	}

	/**
	 * The publish time is a string; its format is whatever the caller writes.
	 */
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getOpinionInfo() {
		return opinionInfo;
	}

	public void setOpinionInfo(String opinionInfo) {
		this.opinionInfo = opinionInfo;
	}

	public List<String> getImageIdList() {
		return imageIdList;
	}

	/**
	 * The list reference is stored as given, so later changes by the caller show up in this body.
	 */
	public void setImageIdList(List<String> imageIdList) {
		this.imageIdList = imageIdList;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
