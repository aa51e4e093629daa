package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

/**
 * Just the coordinates of a trace point, as a footprint chat message carries them in JSON. A
 * trace without a location gives null coordinates.
 */
public class SimpleTrace {

	private String lat; // 纬度
	private String lon; // 经度

	public SimpleTrace(Trace trace) {
		Location location = trace.getLocation();
		if (location != null) {
			lat = location.getLat();
			lon = location.getLon();
		}
	}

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
}
