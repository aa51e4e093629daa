/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.PolylineOptions（该 SDK 无法从任何仓库获得）。
 * 折线的选项：点列（至少两点）、宽度、颜色、是否虚线（画法不分虚实）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {

    private List<LatLng> mPoints;
    private int mWidth = 5;
    private int mColor = 0xff000000;
    private boolean mDotted;

    public PolylineOptions points(List<LatLng> points) {
        mPoints = points;
        return this;
    }

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions dottedLine(boolean dotted) {
        mDotted = dotted;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (mPoints == null || mPoints.size() < 2) {
            throw new IllegalArgumentException("when you add polyline, points count can not less than 2");
        }
        Polyline line = new Polyline();
        line.mPoints = new ArrayList<LatLng>(mPoints);
        line.mWidth = mWidth;
        line.mColor = mColor;
        return line;
    }
}
