/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.UiSettings（该 SDK 无法从任何仓库获得）。
 * 地图的手势与控件设置；关掉手势后 MapView 不再拖动地图。
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

public class UiSettings {

    boolean mGesturesEnabled = true;
    Point mCompassPosition;

    public void setAllGesturesEnabled(boolean enabled) {
        mGesturesEnabled = enabled;
    }

    public void setCompassPosition(Point position) {
        mCompassPosition = position;
    }
}
