/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MapPoi（该 SDK 无法从任何仓库获得）。
 * 底图上的一个地点（点中地图上的地点时交给 OnMapClickListener.onMapPoiClick）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Has no uid, unlike Baidu's MapPoi, which also offers getUid().
 */
public class MapPoi {

    private final String mName;
    private final LatLng mPosition;

    MapPoi(String name, LatLng position) {
        mName = name;
        mPosition = position;
    }

    public String getName() {
        return mName;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
