/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.core.RouteNode（该 SDK 无法从任何仓库获得）。
 * 路段的起点或终点。
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

    private final LatLng mLocation;

    public RouteNode(LatLng location) {
        mLocation = location;
    }

    public LatLng getLocation() {
        return mLocation;
    }
}
