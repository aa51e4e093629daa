/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.poi.PoiNearbySearchOption（该 SDK 无法从任何仓库获得）。
 * 周边检索的参数：中心点、半径（米）、关键字、排序、分页。
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {

    LatLng mLocation;
    int mRadius = 1000;
    String mKeyword;
    PoiSortType mSortType;
    int mPageNum = 0;
    int mPageCapacity = 10;

    public PoiNearbySearchOption location(LatLng location) {
        mLocation = location;
        return this;
    }

    public PoiNearbySearchOption radius(int radius) {
        mRadius = radius;
        return this;
    }

    public PoiNearbySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public PoiNearbySearchOption sortType(PoiSortType sortType) {
        mSortType = sortType;
        return this;
    }

    public PoiNearbySearchOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int pageCapacity) {
        mPageCapacity = pageCapacity;
        return this;
    }
}
