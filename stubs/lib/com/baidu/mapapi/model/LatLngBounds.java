/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.model.LatLngBounds（该 SDK 无法从任何仓库获得）。
 * 由 Builder 收集的点算出的外接矩形：东北角与西南角。
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

    public final LatLng northeast;
    public final LatLng southwest;

    LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }

    public static final class Builder {
        private double mNorth = -90;
        private double mSouth = 90;
        private double mEast = -180;
        private double mWest = 180;

        public Builder include(LatLng point) {
            if (point == null) {
                return this;
            }
            mNorth = Math.max(mNorth, point.latitude);
            mSouth = Math.min(mSouth, point.latitude);
            mEast = Math.max(mEast, point.longitude);
            mWest = Math.min(mWest, point.longitude);
            return this;
        }

        /** 没有点时为空的范围(东北角在西南角之南)，适配它时地图保持原状 */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(mNorth, mEast), new LatLng(mSouth, mWest));
        }
    }
}
