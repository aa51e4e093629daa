/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.core.PoiInfo（该 SDK 无法从任何仓库获得）。
 * 检索结果中的一个地点：普通的公共字段。
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class PoiInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String uid;
    public String address;
    public String city;
    public String phoneNum;
    public String postCode;
    public POITYPE type;
    public LatLng location;
    public boolean hasCaterDetails;
    public boolean isPano;

    public enum POITYPE {
        POINT(0), BUS_STATION(1), BUS_LINE(2), SUBWAY_STATION(3), SUBWAY_LINE(4);

        private final int mValue;

        POITYPE(int value) {
            mValue = value;
        }

        public int getInt() {
            return mValue;
        }

        public static POITYPE fromInt(int value) {
            for (POITYPE t : values()) {
                if (t.mValue == value) {
                    return t;
                }
            }
            return null;
        }
    }
}
