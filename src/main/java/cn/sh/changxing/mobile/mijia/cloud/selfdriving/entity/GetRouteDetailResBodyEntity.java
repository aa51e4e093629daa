/*
 * Serializable holder for a route's detail reply: id, name, cover image, summary, travel mode,
 * duration, mileage, scenic spots and tips. Most accessors are plain, but reading the mileage
 * replaces an empty value with "0" and keeps that change.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity;

import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetRouteDetailResBodyEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
     * Changing it makes previously serialized data fail to load.
     */
    private static final long serialVersionUID = 2774596178933669292L;
    /*线 路 ID */
    private String routeId;
    /*线路名称*/
    private String routeName;
    /*线 路 封 面*/
    private String routeFaceImg;
    /*线路简介*/
    private String routeSummary;
    /*交通方式*/
    private String routeTtrip;
    /* 旅 游 时 间 长*/
    private String routeDuration;
    /*旅 游 里程*/
    private String routeMileage;
    /*景点信息*/
    private ArrayList<ScenicEntity> scenicList;
    /*提示信息*/
    private List<RouteTipEntity> routeTipList;

    public String getRouteId() {
        return routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteFaceImg() {
        return routeFaceImg;
    }

    public void setRouteFaceImg(String routeFaceImg) {
        this.routeFaceImg = routeFaceImg;
    }

    public String getRouteSummary() {
        return routeSummary;
    }

    public void setRouteSummary(String routeSummary) {
        this.routeSummary = routeSummary;
    }

    public String getRouteDuration() {
        return routeDuration;
    }

    public void setRouteDuration(String routeDuration) {
        this.routeDuration = routeDuration;
    }

    /**
     * When FileUtils.isTextEmpty reports the mileage empty, the getter writes "0" into the field
     * before returning it. For example, an unset mileage reads as "0", and later reads and
     * serialization also see "0".
     */
    public String getRouteMileage() {
        if (FileUtils.isTextEmpty(routeMileage)) {
            routeMileage = "0";

        }
        return routeMileage;
    }

    public void setRouteMileage(String routeMileage) {
        this.routeMileage = routeMileage;
    }

    /**
     * scenicList is typed as ArrayList while routeTipList is a List, so this setter accepts only
     * an ArrayList.
     */
    public ArrayList<ScenicEntity> getScenicList() {
        return scenicList;
    }

    public void setScenicList(ArrayList<ScenicEntity> scenicList) {
        this.scenicList = scenicList;
    }

    public List<RouteTipEntity> getRouteTipList() {
        return routeTipList;
    }

    public void setRouteTipList(List<RouteTipEntity> routeTipList) {
        this.routeTipList = routeTipList;
    }

    public String getRouteTtrip() {
        return routeTtrip;
    }

    public void setRouteTtrip(String routeTtrip) {
        this.routeTtrip = routeTtrip;
    }

}
