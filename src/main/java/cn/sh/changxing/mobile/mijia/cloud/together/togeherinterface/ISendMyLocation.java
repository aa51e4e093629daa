/*
 * Callback that receives a send's state code together with the location that was sent.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.togeherinterface;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

public interface ISendMyLocation {
	/**
     * 发送位置
     * @param stateCode
     */
	void onSendLocationResult(String stateCode,Location loc);
}
