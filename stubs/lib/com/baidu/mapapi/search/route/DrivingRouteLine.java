/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.DrivingRouteLine（该 SDK 无法从任何仓库获得）。
 * 一条驾车路线：节点之间的直线段各为一步。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine {

    List<DrivingStep> mSteps = new ArrayList<DrivingStep>();

    public List<DrivingStep> getAllStep() {
        return mSteps;
    }

    public static class DrivingStep {

        List<LatLng> mWayPoints = new ArrayList<LatLng>();
        RouteNode mEntrance;
        RouteNode mExit;

        public List<LatLng> getWayPoints() {
            return mWayPoints;
        }

        public RouteNode getEntrance() {
            return mEntrance;
        }

        public RouteNode getExit() {
            return mExit;
        }
    }
}
