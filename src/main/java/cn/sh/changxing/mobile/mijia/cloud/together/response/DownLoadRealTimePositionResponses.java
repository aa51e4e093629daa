package cn.sh.changxing.mobile.mijia.cloud.together.response;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

/**
 * Response body with the latest position of one user and the time it was taken.
 */
public class DownLoadRealTimePositionResponses {

	/**
	 * Null if the JSON carries no position; check before reading coordinates.
	 */
	private Location realTimePosition; // 实时位置
	/**
	 * When the position was taken, so an old position can be told from a fresh one.
	 */
	private String time; // 位置时间

	public Location getRealTimePosition() {
		return realTimePosition;
	}

	public void setRealTimePosition(Location realTimePosition) {
		this.realTimePosition = realTimePosition;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
