package cn.sh.changxing.mobile.mijia.model.mycar;

/**
 * One point of a history track; coordinates are strings, parsed where the track is drawn.
 */
public class HisOrbitData {

	/**
	 * Kept as strings. Whoever draws the track must parse them and handle missing or malformed
	 * values.
	 */
	private String lat; // 纬度
	private String lon; // 经度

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
