/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.search.sug.SuggestionSearch（该 SDK 无法从任何仓库获得）。
 * 联想词检索：places.txt 中名称含关键字的地点，本城市的在前，各按到中心点的距离排列；结果在主线程交给监听器。
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuggestionSearch {

    /** 一次最多给出的联想词条数 */
    private static final int MAX_SUGGESTIONS = 10;

    private static final Pattern DISTRICT = Pattern.compile("^(?:.+?省)?(?:.+?市)?(.+?[区县])");

    private OnGetSuggestionResultListener mListener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    /**
     * Suggestions come only from local names containing the trimmed keyword, not from the SDK's
     * online suggestion service.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option.mKeyword == null || option.mKeyword.trim().length() == 0) {
            return false;
        }
        List<Places.Place> places = option.mLocation == null
                ? Places.all() : Places.byDistance(option.mLocation);
        List<Places.Place> inCity = new ArrayList<Places.Place>();
        List<Places.Place> others = new ArrayList<Places.Place>();
        for (Places.Place p : places) {
            if (p.name.contains(option.mKeyword.trim())) {
                (Places.sameCity(option.mCity, p.city) ? inCity : others).add(p);
            }
        }
        inCity.addAll(others);
        final SuggestionResult result = new SuggestionResult();
        for (Places.Place p : inCity) {
            if (result.mSuggestions.size() == MAX_SUGGESTIONS) {
                break;
            }
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = p.name;
            info.city = p.city;
            Matcher m = DISTRICT.matcher(p.address);
            info.district = m.find() ? m.group(1) : "";
            result.mSuggestions.add(info);
        }
        if (result.mSuggestions.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        // 监听器在回调时才取：调用方可以先发请求、后设监听器
        Places.deliver(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
