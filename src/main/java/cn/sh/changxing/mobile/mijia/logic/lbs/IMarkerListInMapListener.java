/*
 * Callbacks for drawing a list of POIs as map markers, highlighting one by position, clearing
 * focus and removing markers.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;

import com.baidu.mapapi.map.BaiduMap;

import java.util.List;

public interface IMarkerListInMapListener {
    public void removeMarker();
    public void clearFocusMarker();
    public void highlightSelectMarker(BaiduMap baiduMap,int selectPosition);
    public void showMarker(BaiduMap baiduMap, List<PoiInfoEx> poiList);
}
