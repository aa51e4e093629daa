/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.sug.SuggestionResult（该 SDK 无法从任何仓库获得）。
 * 联想词检索的结果：每条为地名及其城市、区县。
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {

    List<SuggestionInfo> mSuggestions = new ArrayList<SuggestionInfo>();

    public List<SuggestionInfo> getAllSuggestions() {
        return mSuggestions;
    }

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
    }
}
