/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MyLocationConfiguration（该 SDK 无法从任何仓库获得）。
 * 定位图层的显示方式：模式、是否显示方向、图标。
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    final LocationMode locationMode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode == null ? LocationMode.NORMAL : mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    public enum LocationMode {
        /**
         * The SDK's enum also has FOLLOWING, which is missing here.
         */
        NORMAL, COMPASS
    }
}
