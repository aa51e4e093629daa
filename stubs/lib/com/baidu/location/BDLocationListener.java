/*
 * 替身：百度定位 SDK 的 com.baidu.location.BDLocationListener（该 SDK 无法从任何仓库获得）。
 * 定位结果的监听器。
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
