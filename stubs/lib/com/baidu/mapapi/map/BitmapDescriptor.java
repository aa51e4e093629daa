/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.BitmapDescriptor（该 SDK 无法从任何仓库获得）。
 * 覆盖物图标：记下图片的资源 id。
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }

    /** 只记着资源 id，没有要释放的位图 */
    public void recycle() {
    }
}
