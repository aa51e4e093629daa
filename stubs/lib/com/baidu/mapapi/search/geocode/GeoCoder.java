/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.geocode.GeoCoder（该 SDK 无法从任何仓库获得）。
 * 反向地理编码：取 places.txt 中离坐标最近的地点的地址，附带 2 公里内的地点；结果在主线程交给监听器。
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {

    /** 最近地点超过此距离（米）时视为不在数据覆盖的城市内 */
    private static final double MAX_DISTANCE = 50000;
    /** 结果中附带的附近地点的范围（米） */
    private static final double NEARBY_DISTANCE = 2000;

    private static final Pattern ADDRESS =
            Pattern.compile("^(.+?省)?(.+?市)?(.+?[区县])?(.*?)(\\d+号)?$");

    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /**
     * Answers come from the local place table, so points more than 50 km from every entry get
     * RESULT_NOT_FOUND, whereas the SDK resolves coordinates through its online service.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        Places.Place nearest = option.mLocation == null ? null : Places.nearest(option.mLocation);
        if (nearest == null || DistanceUtil.getDistance(option.mLocation, nearest.point) > MAX_DISTANCE) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.mAddress = nearest.address;
            result.mAddressDetail = split(nearest);
            for (Places.Place p : Places.byDistance(option.mLocation)) {
                if (p != nearest && DistanceUtil.getDistance(option.mLocation, p.point) > NEARBY_DISTANCE) {
                    break;
                }
                result.mPoiList.add(p.toPoiInfo());
            }
        }
        // 监听器在回调时才取：调用方可以先发请求、后设监听器
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static ReverseGeoCodeResult.AddressComponent split(Places.Place place) {
        ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
        Matcher m = ADDRESS.matcher(place.address);
        m.matches();
        c.city = m.group(2) != null ? m.group(2) : place.city;
        c.district = m.group(3) != null ? m.group(3) : "";
        c.street = m.group(4);
        c.streetNumber = m.group(5) != null ? m.group(5) : "";
        return c;
    }

    public void destroy() {
        mListener = null;
    }
}
