/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.poi.PoiSortType（该 SDK 无法从任何仓库获得）。
 * 周边检索的排序方式。
 */
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    distance_from_near_to_far
}
