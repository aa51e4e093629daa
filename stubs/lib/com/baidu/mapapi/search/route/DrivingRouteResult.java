/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.DrivingRouteResult（该 SDK 无法从任何仓库获得）。
 * 驾车路线规划的结果。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

    List<DrivingRouteLine> mRouteLines = new ArrayList<DrivingRouteLine>();

    public List<DrivingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
