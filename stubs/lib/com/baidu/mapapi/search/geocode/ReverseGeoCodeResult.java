/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.geocode.ReverseGeoCodeResult（该 SDK 无法从任何仓库获得）。
 * 反向地理编码的结果：最近地点的地址、拆开的地址成分和附近的地点。
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

    String mAddress;
    AddressComponent mAddressDetail;
    List<PoiInfo> mPoiList = new ArrayList<PoiInfo>();

    public String getAddress() {
        return mAddress;
    }

    public AddressComponent getAddressDetail() {
        return mAddressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return mPoiList;
    }

    public static class AddressComponent {
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }
}
