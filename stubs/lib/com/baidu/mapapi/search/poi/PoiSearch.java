/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.poi.PoiSearch（该 SDK 无法从任何仓库获得）。
 * 从 places.txt 的地点表检索：城市内按城市和关键字、周边按到中心的距离、详情按 uid；
 * 结果在主线程交给监听器。
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every search filters the local place table instead of sending the request to the SDK's online
 * search service, so results can only hold places listed there.
 */
public class PoiSearch {

    private OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (Places.Place p : Places.all()) {
            if (Places.sameCity(option.mCity, p.city) && p.matches(option.mKeyword)) {
                found.add(p.toPoiInfo());
            }
        }
        return deliver(found, option.mPageNum, option.mPageCapacity);
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.mLocation == null) {
            return false;
        }
        List<Places.Place> places = option.mSortType == PoiSortType.distance_from_near_to_far
                ? Places.byDistance(option.mLocation) : Places.all();
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (Places.Place p : places) {
            if (DistanceUtil.getDistance(option.mLocation, p.point) <= option.mRadius
                    && p.matches(option.mKeyword)) {
                found.add(p.toPoiInfo());
            }
        }
        return deliver(found, option.mPageNum, option.mPageCapacity);
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        final PoiDetailResult result = new PoiDetailResult();
        Places.Place p = Places.byUid(option.mUid);
        if (p == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.mUid = p.uid;
            result.mName = p.name;
            result.mAddress = p.address;
            result.mTelephone = p.phone;
            result.mType = p.type();
            result.mTag = p.tag;
            result.mLocation = p.point;
            result.mPrice = p.price;
            result.mOverallRating = p.rating;
        }
        // 监听器在回调时才取：调用方可以先发请求、后设监听器
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    private boolean deliver(List<PoiInfo> found, int pageNum, int capacity) {
        final PoiResult result = new PoiResult();
        result.mTotalPoiNum = found.size();
        result.mTotalPageNum = (found.size() + capacity - 1) / capacity;
        result.mCurrentPageNum = pageNum;
        result.mPois = Places.page(found, pageNum, capacity);
        if (result.mPois.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        // 监听器在回调时才取：调用方可以先发请求、后设监听器
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
