package cn.sh.changxing.mobile.mijia.cloud.together.request;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

/**
 * Request body that carries one real-time position for upload.
 */
public class UPLoadRealTimePositionRequest{
	/**
	 * Null when it was never set; the envelope then sends no usable position.
	 */
	private Location realTimePosition;
	

	/**
	 * @return the realTimePosition
	 */
	public Location getRealTimePosition() {
		return realTimePosition;
	}

	/**
	 * @param realTimePosition the realTimePosition to set
	 */
	public void setRealTimePosition(Location realTimePosition) {
		this.realTimePosition = realTimePosition;
	}
}
