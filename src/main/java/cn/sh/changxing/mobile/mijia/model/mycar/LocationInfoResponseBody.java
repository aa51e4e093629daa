package cn.sh.changxing.mobile.mijia.model.mycar;

/**
 * A car's last known position; coordinates are strings, time in the form "yyyyMMdd hhmmss".
 */
public class LocationInfoResponseBody {

	private String lat; // 纬度
	private String lon; // 经度
	private String address; // 地址
	private String time; // 定位时间

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
