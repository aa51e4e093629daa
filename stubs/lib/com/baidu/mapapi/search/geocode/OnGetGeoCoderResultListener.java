/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener（该 SDK 无法从任何仓库获得）。
 * 地理编码结果的监听器。
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
