/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener（该 SDK 无法从任何仓库获得）。
 * POI 检索结果的监听器。
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
