/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.TransitRouteResult（该 SDK 无法从任何仓库获得）。
 * 公交路线规划的结果（调用方只在监听器签名中用到）。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
