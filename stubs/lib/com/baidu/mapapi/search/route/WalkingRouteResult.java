/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.WalkingRouteResult（该 SDK 无法从任何仓库获得）。
 * 步行路线规划的结果。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {

    List<WalkingRouteLine> mRouteLines = new ArrayList<WalkingRouteLine>();

    public List<WalkingRouteLine> getRouteLines() {
        return mRouteLines;
    }
}
