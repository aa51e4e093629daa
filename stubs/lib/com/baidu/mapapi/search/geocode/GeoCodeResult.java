/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.geocode.GeoCodeResult（该 SDK 无法从任何仓库获得）。
 * 正向地理编码的结果（调用方只在监听器签名中用到）。
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
