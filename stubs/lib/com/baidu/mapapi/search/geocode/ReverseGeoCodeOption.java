/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.geocode.ReverseGeoCodeOption（该 SDK 无法从任何仓库获得）。
 * 反向地理编码的参数：坐标。
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

    LatLng mLocation;

    public ReverseGeoCodeOption location(LatLng location) {
        mLocation = location;
        return this;
    }
}
