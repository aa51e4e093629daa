/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Marker（该 SDK 无法从任何仓库获得）。
 * 标注覆盖物：位置与图标。
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    LatLng mPosition;
    BitmapDescriptor mIcon;
    String mTitle;
    boolean mDraggable;

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public int getZIndex() {
        return mZIndex;
    }

    public void setExtraInfo(Bundle extraInfo) {
        mExtraInfo = extraInfo;
    }

    /** 移到所有覆盖物之上（最后画、点击时先中） */
    public void setToTop() {
        if (mMap != null) {
            mMap.bringToTop(this);
        }
    }
}
