/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.OnGetRoutePlanResultListener（该 SDK 无法从任何仓库获得）。
 * 路线规划结果的监听器。
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
