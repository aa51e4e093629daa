/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.offline.MKOfflineMapListener（该 SDK 无法从任何仓库获得）。
 * 离线地图状态的监听器：type 为事件类型，state 为城市 id 或数量。
 */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {

    void onGetOfflineMapState(int type, int state);
}
