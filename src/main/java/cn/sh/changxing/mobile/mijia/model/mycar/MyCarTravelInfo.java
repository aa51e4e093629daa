package cn.sh.changxing.mobile.mijia.model.mycar;

import java.io.Serializable;

/**
 * One trip of a car; Serializable so it can be passed to the track screen as an Intent extra.
 * Times are in the form "yyyyMMdd HHmmss".
 */
public class MyCarTravelInfo implements Serializable {

	/**
	 * Fixed at 1, so earlier serialized forms still load. Incompatible field changes should change
	 * this value.
	 */
	private static final long serialVersionUID = 1L;

	private String beginTime; // 开始时间
	private String endTime; // 结束时间
	private String beginAddress; // 起点地址
	private String endAddress; // 终点地址
	/**
	 * Coordinates are strings in the system named by coordinateFormat, and must be parsed before
	 * use.
	 */
	private String beginLat; // 起点纬度
	private String beginLon; // 起点经度
	private String endLat; // 终点纬度
	private String endLon; // 终点经度
	/**
	 * Applies to all four coordinates of this trip.
	 */
	private String coordinateFormat; // 坐标系

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getBeginAddress() {
		return beginAddress;
	}

	public void setBeginAddress(String beginAddress) {
		this.beginAddress = beginAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public String getBeginLat() {
		return beginLat;
	}

	public void setBeginLat(String beginLat) {
		this.beginLat = beginLat;
	}

	public String getBeginLon() {
		return beginLon;
	}

	public void setBeginLon(String beginLon) {
		this.beginLon = beginLon;
	}

	public String getEndLat() {
		return endLat;
	}

	public void setEndLat(String endLat) {
		this.endLat = endLat;
	}

	public String getEndLon() {
		return endLon;
	}

	public void setEndLon(String endLon) {
		this.endLon = endLon;
	}

	public String getCoordinateFormat() {
		return coordinateFormat;
	}

	public void setCoordinateFormat(String coordinateFormat) {
		this.coordinateFormat = coordinateFormat;
	}
}
