/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Overlay（该 SDK 无法从任何仓库获得）。
 * 地图上的覆盖物；remove() 把它从所在的地图上拿掉。
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

    BaiduMap mMap;
    int mZIndex;
    Bundle mExtraInfo;

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }

    public Bundle getExtraInfo() {
        return mExtraInfo;
    }
}
