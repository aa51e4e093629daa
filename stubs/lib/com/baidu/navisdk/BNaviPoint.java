/*
 * 替身：百度导航 SDK 的 com.baidu.navisdk.BNaviPoint（该 SDK 无法从任何仓库获得）。
 * 导航的起点或终点：经度、纬度、名称、坐标类型。
 */
package com.baidu.navisdk;

public class BNaviPoint {

    private final double mLongitude;
    private final double mLatitude;
    private final String mName;
    private final CoordinateType mCoordinateType;

    public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
        mLongitude = longitude;
        mLatitude = latitude;
        mName = name;
        mCoordinateType = coordinateType;
    }

    double longitude() {
        return mLongitude;
    }

    double latitude() {
        return mLatitude;
    }

    String name() {
        return mName;
    }

    /**
     * Only BD09_MC is defined, while the SDK's enum has further coordinate systems.
     */
    public enum CoordinateType {
        BD09_MC
    }
}
