/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.RoutePlanSearch（该 SDK 无法从任何仓库获得）。
 * 路线规划：把起点到终点算成节点间的直线段；结果在主线程交给监听器。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * No transitSearch is offered, so this stub never calls onGetTransitRouteResult, though the SDK
 * has transit planning.
 */
public class RoutePlanSearch {

    private OnGetRoutePlanResultListener mListener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    /**
     * The line has one step whose waypoints are just the two ends, with no road geometry, whereas
     * the SDK plans along the road network online.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng from = option.mFrom == null ? null : option.mFrom.resolve();
        LatLng to = option.mTo == null ? null : option.mTo.resolve();
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            DrivingRouteLine line = new DrivingRouteLine();
            DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep();
            step.mEntrance = new RouteNode(from);
            step.mExit = new RouteNode(to);
            step.mWayPoints.add(from);
            step.mWayPoints.add(to);
            line.mSteps.add(step);
            result.mRouteLines.add(line);
        }
        // 监听器在回调时才取：调用方可以先发请求、后设监听器
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result = new WalkingRouteResult();
        LatLng from = option.mFrom == null ? null : option.mFrom.resolve();
        LatLng to = option.mTo == null ? null : option.mTo.resolve();
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            WalkingRouteLine line = new WalkingRouteLine();
            WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep();
            step.mWayPoints.add(from);
            step.mWayPoints.add(to);
            line.mSteps.add(step);
            result.mRouteLines.add(line);
        }
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** 之后的结果不再交给监听器 */
    public void destroy() {
        mListener = null;
    }
}
