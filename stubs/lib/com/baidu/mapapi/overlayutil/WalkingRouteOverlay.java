/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.overlayutil.WalkingRouteOverlay（该 SDK 无法从任何仓库获得）。
 * 步行路线的覆盖物：各步的途经点连成一条折线。
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {

    private static final int LINE_COLOR = 0xff3a6ee8;
    private static final int LINE_WIDTH = 10;

    private WalkingRouteLine mRouteLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        mRouteLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        if (mRouteLine == null) {
            return null;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        for (WalkingRouteLine.WalkingStep step : mRouteLine.getAllStep()) {
            for (LatLng p : step.getWayPoints()) {
                if (points.isEmpty() || !points.get(points.size() - 1).equals(p)) {
                    points.add(p);
                }
            }
        }
        if (points.size() < 2) {
            return null;
        }
        // Only the route line is added, while the SDK's overlay also adds markers for the start,
        // the end and each step.
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        options.add(new PolylineOptions().points(points).width(LINE_WIDTH).color(LINE_COLOR));
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
