/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.poi.PoiDetailSearchOption（该 SDK 无法从任何仓库获得）。
 * 详情检索的参数：POI 的 uid。
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {

    String mUid;

    public PoiDetailSearchOption poiUid(String uid) {
        mUid = uid;
        return this;
    }
}
