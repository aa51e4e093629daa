/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.sug.OnGetSuggestionResultListener（该 SDK 无法从任何仓库获得）。
 * 联想词检索结果的监听器。
 */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
