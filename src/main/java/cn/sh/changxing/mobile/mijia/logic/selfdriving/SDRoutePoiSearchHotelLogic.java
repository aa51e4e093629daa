/*
 * Looks up nearby hotels using the caller's nearby-search option and reports the first hit by
 * broadcast. The constructor keeps the context, start point and option, and creates its own
 * PoiSearch with this object as the listener. startPoiSearch clears mResultSuccess and runs the
 * search. onGetPoiResult takes the first place, if any, and broadcasts its name and its distance
 * from the start point.
 */
package cn.sh.changxing.mobile.mijia.logic.selfdriving;

import android.content.Context;
import android.content.Intent;

import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自驾路线--周边任意酒店检索
 */
public class SDRoutePoiSearchHotelLogic implements OnGetPoiSearchResultListener {
    private static MyLogger logger = MyLogger.getLogger(SDRoutePoiSearchHotelLogic.class.getSimpleName());

    private PoiSearch mPoiSearch = null;
    private Context mContext;

    private PoiNearbySearchOption mOption;
    private LatLng mLatLng;
    /**
     * Set true on every result callback, errors included, so it shows that a reply arrived, not
     * that a hotel was found.
     */
    public boolean mResultSuccess = false;
    /**
     * First place of the latest non-empty successful search. An empty or failed search keeps any
     * earlier value.
     */
    public PoiInfo mPoiResult;

    /**
     * 构造函数
     */
    public SDRoutePoiSearchHotelLogic(Context context, LatLng latlng, PoiNearbySearchOption option) {
        // 传入parent
        mContext = context;
        mLatLng = latlng;
        mOption = option;
        initControlObject();
    }

    // 初始化控件对象
    private void initControlObject() {
        // 创建POI检索对象，设置检索监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * 检索
     */
    public void startPoiSearch() {
        mResultSuccess = false;
        // The search area and keyword come entirely from the option given to the constructor;
        // mLatLng is used only for the distance.
        mPoiSearch.searchNearby(mOption);
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        // 获取Place详情页检索结果
        // 此处为搜索周边，检索不到细节页面
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        mResultSuccess = true;
        // 获取POI检索结果
        String name = "", dis = "";
        // The broadcast below is always sent. With no result, name and distance are empty strings.
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiResult = new ArrayList<PoiInfo>();
            // 获取搜索结果列表
            poiResult = result.getAllPoi();
            // 处理返回的搜索结果
            if (poiResult != null && poiResult.size() != 0) {
                mPoiResult = poiResult.get(0);
                name = mPoiResult.name;
                dis = getDistance(mPoiResult.location);
            } else {
                logger.d("附近检索未找到结果.");
            }
        } else {
            logger.d("附近检索结果取得失败.");
        }

        // 设置结果发送广播消息
        Intent intent = new Intent();
        // Same action as the car repair search; SEARCH_TYPE "HOTEL" and the POI_HOTEL_ extras let
        // receivers tell the two apart.
        intent.setAction("cn.sh.cx.route.poi.get.result.finish");
        intent.putExtra("SEARCH_TYPE", "HOTEL");
        intent.putExtra("POI_HOTEL_NAME", name);
        intent.putExtra("POI_HOTEL_DIS", dis);
        mContext.sendBroadcast(intent);
    }

    // 计算距离
    public String getDistance(LatLng endLatlng) {
        // 计算起点和终点的距离
        String strResult = "";
        try {
            LatLng startLatlng = mLatLng;
            double result = DistanceUtil.getDistance(startLatlng, endLatlng);
            // The distance is shown in km rounded to one decimal: 12345 gives 123.45, which rounds
            // to 123 and becomes "12.3km". A value of 40 gives "0.0km".
            strResult = String.valueOf(((double) Math.round(result / 100)) / 10) + "km";
        } catch (Exception e) {
            logger.d("计算距离时异常...");
        }
        return strResult;
    }

}
