/*
 * Request body for sharing a position: an address, a coordinate format label, longitude and
 * latitude held as strings, and the recipients as ShareObject entries. No field is checked or
 * converted, so lon and lat travel in whatever text form the caller puts in.
 */
package cn.sh.changxing.mobile.mijia.cloud.share.entity;

import java.util.List;

/**
 * 位置分享请求消息实体
 *
 */
public class PositionShareRequest {
	private String addr;
	/**
	 * A free string; nothing here ties it to the values in lon and lat.
	 */
	private String coordinateFormat;
	private String lon;
	private String lat;
	private List<ShareObject> shareObjectList;
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getCoordinateFormat() {
		return coordinateFormat;
	}
	public void setCoordinateFormat(String coordinateFormat) {
		this.coordinateFormat = coordinateFormat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public List<ShareObject> getShareObjectList() {
		return shareObjectList;
	}
	public void setShareObjectList(List<ShareObject> shareObjectList) {
		this.shareObjectList = shareObjectList;
	}
	
	
}
