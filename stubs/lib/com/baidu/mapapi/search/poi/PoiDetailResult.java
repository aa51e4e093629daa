/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.poi.PoiDetailResult（该 SDK 无法从任何仓库获得）。
 * 一个 POI 的详情；人均价格和总评分取自地点表，表中没有的评分、计数类信息为 0。
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    String mUid;
    String mName;
    String mAddress;
    String mTelephone;
    String mType;
    String mTag;
    LatLng mLocation;
    double mPrice;
    double mOverallRating;

    public String getUid() {
        return mUid;
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public String getType() {
        return mType;
    }

    public String getTag() {
        return mTag;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    /**
     * Always null in this stub, like getShopHours, while the SDK returns these from the detail
     * data its service sends.
     */
    public String getDetailUrl() {
        return null;
    }

    public String getShopHours() {
        return null;
    }

    public int getCheckinNum() {
        return 0;
    }

    public int getCommentNum() {
        return 0;
    }

    public int getFavoriteNum() {
        return 0;
    }

    public int getGrouponNum() {
        return 0;
    }

    public int getImageNum() {
        return 0;
    }

    public double getPrice() {
        return mPrice;
    }

    public double getOverallRating() {
        return mOverallRating;
    }

    public double getEnvironmentRating() {
        return 0;
    }

    public double getFacilityRating() {
        return 0;
    }

    public double getHygieneRating() {
        return 0;
    }

    public double getServiceRating() {
        return 0;
    }

    public double getTasteRating() {
        return 0;
    }

    public double getTechnologyRating() {
        return 0;
    }
}
