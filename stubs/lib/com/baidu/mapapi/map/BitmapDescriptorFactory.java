/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.BitmapDescriptorFactory（该 SDK 无法从任何仓库获得）。
 * 生成覆盖物图标。
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
