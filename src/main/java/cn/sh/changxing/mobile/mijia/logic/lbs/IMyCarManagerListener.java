/*
 * Callback receiving an updated list of car info entities together with an isOnlineData flag.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MyCarInfoEntity;

import java.util.List;

public interface IMyCarManagerListener {
	
	/**
	 * onMyCarInfoUpdated
	 * @param carInfoList
	 * @param isOnlineData
	 */
	public void onMyCarInfoUpdated(List<MyCarInfoEntity> carInfoList,boolean isOnlineData);

}
