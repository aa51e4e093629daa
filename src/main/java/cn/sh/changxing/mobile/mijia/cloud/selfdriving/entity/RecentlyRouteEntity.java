/*
 * Holds one route as plain data: the same route fields as RouteEntity plus the scenic spots along
 * it. Each field sits behind a getter and setter that store values as given, so an unset string
 * reads as null, the int cover id as 0 and the scenic list as null.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import java.util.List;

/**
 * Not a subclass of RouteEntity, so an instance cannot be used where a RouteEntity is expected,
 * and shared fields have to be copied one by one.
 */
public class RecentlyRouteEntity {
    /**
     * 推荐路线id
     */
    private String routeId;
    /**
     * 路线广告id
     */
    private String routeAdverId;
    /**
     * 路线封面id
     */
    private String routeCoverId;
    /**
     * 路线名称
     */
    private String routeName;
    /**
     * 路线耗时-自由行
     */
    private String routeDuration;
    /**
     * 路线上新标签
     */
    private String routeNewFlag;
    /**
     * 路线上榜标签
     */
    private String routeCommendFlag;
    /**
     * 路线总里程
     */
    private String routeMileage;
    /**
     * 路线置顶标识
     */
    private String stickyFlg;

    /**
     * 路线封面int类型id(用来绘制地图图标)
     */
    private int routeCoverId_int;

    /**
     * 景点列表
     */
    private List<ScenicEntity> scenicList;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteAdverId() {
        return routeAdverId;
    }

    public void setRouteAdverId(String routeAdverId) {
        this.routeAdverId = routeAdverId;
    }

    public String getRouteCoverId() {
        return routeCoverId;
    }

    public void setRouteCoverId(String routeCoverId) {
        this.routeCoverId = routeCoverId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public String getRouteDuration() {
        return routeDuration;
    }

    public void setRouteDuration(String routeDuration) {
        this.routeDuration = routeDuration;
    }

    public String getRouteNewFlag() {
        return routeNewFlag;
    }

    public void setRouteNewFlag(String routeNewFlag) {
        this.routeNewFlag = routeNewFlag;
    }

    public String getRouteCommendFlag() {
        return routeCommendFlag;
    }

    public void setRouteCommendFlag(String routeCommendFlag) {
        this.routeCommendFlag = routeCommendFlag;
    }

    public String getRouteMileage() {
        return routeMileage;
    }

    public void setRouteMileage(String routeMileage) {
        this.routeMileage = routeMileage;
    }

    /**
     * Kept apart from the string routeCoverId and never derived from it here, so whoever fills
     * this entity must set both to keep them matching; 0 may also mean it was never set.
     */
    public int getRouteCoverId_int() {
        return routeCoverId_int;
    }

    public void setRouteCoverId_int(int routeCoverId_int) {
        this.routeCoverId_int = routeCoverId_int;
    }

    public String getStickyFlg() {
        return stickyFlg;
    }

    public void setStickyFlg(String stickyFlg) {
        this.stickyFlg = stickyFlg;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through the result change this
     * entity.
     */
    public List<ScenicEntity> getScenicList() {
        return scenicList;
    }

    /**
     * Stores the caller's reference as given; null is accepted.
     */
    public void setScenicList(List<ScenicEntity> scenicList) {
        this.scenicList = scenicList;
    }
}
