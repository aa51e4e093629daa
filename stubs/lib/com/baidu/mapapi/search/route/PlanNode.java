/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.route.PlanNode（该 SDK 无法从任何仓库获得）。
 * 路线的一个节点：坐标，或城市加地名（检索时在 places.txt 中找出坐标）。
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

public class PlanNode {

    private LatLng mLocation;
    private String mCity;
    private String mName;

    private PlanNode() {
    }

    public static PlanNode withLocation(LatLng location) {
        PlanNode node = new PlanNode();
        node.mLocation = location;
        return node;
    }

    public static PlanNode withCityNameAndPlaceName(String city, String name) {
        PlanNode node = new PlanNode();
        node.mCity = city;
        node.mName = name;
        return node;
    }

    /** 节点的坐标；地名在该城市的地点中找不到时为 null */
    LatLng resolve() {
        if (mLocation != null) {
            return mLocation;
        }
        if (mName == null || mName.length() == 0) {
            return null;
        }
        for (Places.Place p : Places.all()) {
            if (Places.sameCity(mCity, p.city)
                    && (p.name.equals(mName) || p.address.equals(mName))) {
                return p.point;
            }
        }
        for (Places.Place p : Places.all()) {
            if (Places.sameCity(mCity, p.city)
                    && (p.name.contains(mName) || p.address.contains(mName))) {
                return p.point;
            }
        }
        return null;
    }
}
