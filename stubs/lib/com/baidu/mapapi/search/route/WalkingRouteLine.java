/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.WalkingRouteLine（该 SDK 无法从任何仓库获得）。
 * 一条步行路线：节点之间的直线段各为一步。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteLine {

    List<WalkingStep> mSteps = new ArrayList<WalkingStep>();

    public List<WalkingStep> getAllStep() {
        return mSteps;
    }

    public static class WalkingStep {

        List<LatLng> mWayPoints = new ArrayList<LatLng>();

        public List<LatLng> getWayPoints() {
            return mWayPoints;
        }
    }
}
