/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.WalkingRoutePlanOption（该 SDK 无法从任何仓库获得）。
 * 步行路线的参数：起点、终点。
 */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {

    PlanNode mFrom;
    PlanNode mTo;

    public WalkingRoutePlanOption from(PlanNode from) {
        mFrom = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        mTo = to;
        return this;
    }
}
