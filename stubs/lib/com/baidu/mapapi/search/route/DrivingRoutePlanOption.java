/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.DrivingRoutePlanOption（该 SDK 无法从任何仓库获得）。
 * 驾车路线的参数：起点、终点、策略。
 */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {

    PlanNode mFrom;
    PlanNode mTo;
    DrivingPolicy mPolicy;

    public DrivingRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }

    public DrivingRoutePlanOption policy(DrivingPolicy policy) {
        mPolicy = policy;
        return this;
    }

    public enum DrivingPolicy {
        ECAR_DIS_FIRST
    }
}
