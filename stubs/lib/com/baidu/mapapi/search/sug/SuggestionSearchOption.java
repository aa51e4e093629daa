/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.sug.SuggestionSearchOption（该 SDK 无法从任何仓库获得）。
 * 联想词检索的参数：城市、中心点、关键字。
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearchOption {

    String mCity;
    LatLng mLocation;
    String mKeyword;

    public SuggestionSearchOption city(String city) {
        mCity = city;
        return this;
    }

    public SuggestionSearchOption location(LatLng location) {
        mLocation = location;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }
}
