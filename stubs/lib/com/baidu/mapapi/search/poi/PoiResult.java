/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.poi.PoiResult（该 SDK 无法从任何仓库获得）。
 * 一页 POI 检索结果及分页信息。
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> mPois = new ArrayList<PoiInfo>();
    int mCurrentPageNum;
    int mTotalPageNum;
    int mTotalPoiNum;

    public List<PoiInfo> getAllPoi() {
        return mPois;
    }

    public int getCurrentPageNum() {
        return mCurrentPageNum;
    }

    public int getTotalPageNum() {
        return mTotalPageNum;
    }

    public int getTotalPoiNum() {
        return mTotalPoiNum;
    }
}
