/*
 * Holds the query for a car's history track: car number, begin and end time, coordinate system and
 * sampling interval. All five fields are strings with plain accessors. Nothing is parsed, checked
 * or converted here, so the format of the times and the interval, and whether begin comes before
 * end, are up to the caller.
 */
package cn.sh.changxing.mobile.mijia.model.mycar;

/**
 * Request body for a car's history track between two times, one point per timeInterval.
 */
public class HisOrbitRequestBody {

	private String carNumber; // 车牌号码
	private String beginTime; // 开始时间
	private String endTime; // 结束时间
	private String coordinateFormat; // 坐标系
	private String timeInterval; // 采样间隔

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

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

	public String getCoordinateFormat() {
		return coordinateFormat;
	}

	public void setCoordinateFormat(String coordinateFormat) {
		this.coordinateFormat = coordinateFormat;
	}

	public String getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(String timeInterval) {
		this.timeInterval = timeInterval;
	}
}
