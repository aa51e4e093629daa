package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

/**
 * Latest position of one group member and the time it was taken.
 */
public class GroupRealTimePositionEntity {

	private String userId; // 成员ID
	/**
	 * Null if the server sends no position for this member.
	 */
	private Location realTimePosition; // 实时位置
	/**
	 * When the position was taken, not when it was fetched; kept as the server's string.
	 */
	private String time; // 位置时间

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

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
