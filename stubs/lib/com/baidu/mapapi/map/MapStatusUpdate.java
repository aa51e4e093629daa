/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MapStatusUpdate（该 SDK 无法从任何仓库获得）。
 * 对地图状态的一次改变，由 MapStatusUpdateFactory 生成，按地图当前状态和大小算出新状态。
 */
package com.baidu.mapapi.map;

public abstract class MapStatusUpdate {

    abstract MapStatus apply(MapStatus current, int width, int height);
}
