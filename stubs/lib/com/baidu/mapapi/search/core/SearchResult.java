/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.core.SearchResult（该 SDK 无法从任何仓库获得）。
 * 各检索结果的基类，带错误码。
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        /**
         * Only these three codes exist here; the Baidu SDK's ERRORNO has many more.
         */
        NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
    }
}
