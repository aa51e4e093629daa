/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.OverlayOptions（该 SDK 无法从任何仓库获得）。
 * 覆盖物选项的基类；BaiduMap.addOverlay 按选项生成覆盖物。
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay newOverlay();
}
