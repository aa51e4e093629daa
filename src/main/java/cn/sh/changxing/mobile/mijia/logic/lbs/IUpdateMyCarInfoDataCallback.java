/*
 * One-method callback passing a list of car info entities and an isOnline flag.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MyCarInfoEntity;

import java.util.List;

public interface IUpdateMyCarInfoDataCallback {
    public void updateMyCarInfoData(List<MyCarInfoEntity> carInfoList,boolean isOnline);
}
