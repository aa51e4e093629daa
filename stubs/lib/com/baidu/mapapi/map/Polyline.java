/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Polyline（该 SDK 无法从任何仓库获得）。
 * 折线覆盖物：点列、宽度、颜色。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

    List<LatLng> mPoints;
    int mWidth;
    int mColor;

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
