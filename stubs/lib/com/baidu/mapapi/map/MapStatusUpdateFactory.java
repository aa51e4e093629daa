/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MapStatusUpdateFactory（该 SDK 无法从任何仓库获得）。
 * 生成地图状态的改变：移到某点、缩放到某级、显示某个范围（按地图大小算出缩放级别）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Only these four kinds of update exist here, while Baidu's factory also offers zoomIn, zoomOut,
 * zoomBy, scrollBy and newLatLngZoom.
 */
public class MapStatusUpdateFactory {

    public static MapStatusUpdate newLatLng(final LatLng latLng) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(latLng, current.zoom, current.rotate, current.overlook);
            }
        };
    }

    public static MapStatusUpdate newMapStatus(final MapStatus status) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return status.mergeInto(current);
            }
        };
    }

    public static MapStatusUpdate zoomTo(final float zoom) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int width, int height) {
                return new MapStatus(current.target, zoom, current.rotate, current.overlook);
            }
        };
    }

    /** 范围落在整个地图内 */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int mapWidth, int mapHeight) {
                return fit(bounds, mapWidth, mapHeight, current);
            }
        };
    }

    /** 范围的中心为新中心，缩放到范围恰好落在 width x height 像素内的级别 */
    public static MapStatusUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height) {
        return new MapStatusUpdate() {
            @Override
            MapStatus apply(MapStatus current, int mapWidth, int mapHeight) {
                return fit(bounds, width, height, current);
            }
        };
    }

    private static MapStatus fit(LatLngBounds bounds, int width, int height, MapStatus current) {
        if (bounds.northeast.latitude < bounds.southwest.latitude) {
            return current;
        }
        double x1 = Projection.worldX(bounds.southwest.longitude);
        double x2 = Projection.worldX(bounds.northeast.longitude);
        double y1 = Projection.worldY(bounds.northeast.latitude);
        double y2 = Projection.worldY(bounds.southwest.latitude);
        LatLng center = Projection.fromWorld((x1 + x2) / 2, (y1 + y2) / 2);
        float zoom = BaiduMap.MAX_ZOOM;
        if (x2 > x1 || y2 > y1) {
            double zx = x2 > x1 ? log2(Math.max(1, width) / (x2 - x1)) : BaiduMap.MAX_ZOOM;
            double zy = y2 > y1 ? log2(Math.max(1, height) / (y2 - y1)) : BaiduMap.MAX_ZOOM;
            zoom = (float) Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, Math.min(zx, zy)));
        }
        return new MapStatus(center, zoom, current.rotate, current.overlook);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
