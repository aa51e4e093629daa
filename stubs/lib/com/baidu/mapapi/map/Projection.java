/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Projection（该 SDK 无法从任何仓库获得）。
 * 替身内部用（不是 SDK 的类）：墨卡托投影，缩放级别 0 时世界宽 256 像素。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

final class Projection {

    private static final double WORLD = 256;

    private Projection() {
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD;
    }

    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * WORLD;
    }

    static LatLng fromWorld(double x, double y) {
        double lng = x / WORLD * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / WORLD;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /** 点在屏幕上的位置（像素），地图中心在屏幕中央 */
    static double[] toScreen(MapStatus status, int width, int height, LatLng point) {
        double scale = Math.pow(2, status.zoom);
        return new double[] {
            (worldX(point.longitude) - worldX(status.target.longitude)) * scale + width / 2.0,
            (worldY(point.latitude) - worldY(status.target.latitude)) * scale + height / 2.0 };
    }

    static LatLng fromScreen(MapStatus status, int width, int height, double sx, double sy) {
        double scale = Math.pow(2, status.zoom);
        return fromWorld(worldX(status.target.longitude) + (sx - width / 2.0) / scale,
                worldY(status.target.latitude) + (sy - height / 2.0) / scale);
    }
}
