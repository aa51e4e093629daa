/*
 * Coordinates four map layers that are found in the activity: the bottom menu bar, a POI info
 * popup, a my-car popup and the operation layer. The stored ViewLayerMode records which popup is
 * open. The open methods set the mode, hide the other popup and the menu bar, and show their own
 * popup. redrawSubViewLayers reapplies visibility for whatever mode is stored. The layers are
 * looked up in onActivityCreated, so the public methods that use them need that step to have run
 * first.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.view.lbs.MapMenuBarViewLayer;
import cn.sh.changxing.mobile.mijia.view.lbs.MapMyCarPopupBarViewLayer;
import cn.sh.changxing.mobile.mijia.view.lbs.MapOperViewLayer;
import cn.sh.changxing.mobile.mijia.view.lbs.MapPoiInfoPopupBarViewLayer;

public class MapOperFragment extends FragmentEx {

    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 常量
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    public enum ViewLayerMode {Normal, PoiInfoPopupBar, MyCarPopupBar}

    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 私有字段
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    private MapOperViewLayer mMapOperViewLayer;
    private MapPoiInfoPopupBarViewLayer mMapPoiInfoPopupBarViewLayer;
    private MapMyCarPopupBarViewLayer mMapMyCarPopupBarViewLayer;
    private MapMenuBarViewLayer mMapMenuBarViewLayer;
    /**
     * Set in the constructor and by the open methods, and read by redrawSubViewLayers to decide
     * which layers to show.
     */
    private ViewLayerMode mCurMode;

    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 构造函数
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～

    public MapOperFragment() {
        // Starts in Normal, so the first redraw in setControlObjects shows the menu bar and hides
        // both popups.
        setCurMode(ViewLayerMode.Normal);
    }

    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 私有方法
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    private void getControlObjects() {
        mMapPoiInfoPopupBarViewLayer = (MapPoiInfoPopupBarViewLayer) getActivity().findViewById(R.id.layer_map_poi_info_popup_area);
        mMapMyCarPopupBarViewLayer = (MapMyCarPopupBarViewLayer) getActivity().findViewById(R.id.layer_map_my_car_popup_area);
        mMapMenuBarViewLayer = (MapMenuBarViewLayer) getActivity().findViewById(R.id.layer_map_bottom_area);
        mMapOperViewLayer = (MapOperViewLayer) getActivity().findViewById(R.id.layer_map_oper);
    }

    private void setControlObjects() {
        mMapOperViewLayer.setIsPermitMyCarBtnVisible(true);
        // The mode may have been changed before the views existed, and redrawing here makes the
        // layers match it.
        redrawSubViewLayers();
    }

    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 覆盖方法
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lbs_map_oper, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getControlObjects();
        setControlObjects();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void updateArguments(Bundle data) {

    }

    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～
    // 公开方法
    // ～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～～

    public ViewLayerMode getCurMode() {
        return mCurMode;
    }

    /**
     * Only records the mode. The layers change when redrawSubViewLayers is called.
     */
    public void setCurMode(ViewLayerMode mode) {
        mCurMode = mode;
    }

    /**
     * The other layers are hidden before the POI popup appears, and the lookup is started only
     * after it is shown.
     */
    public void openPoiInfoPopupBar(PoiInfoEx poiInfoEx) {
        mCurMode = ViewLayerMode.PoiInfoPopupBar;
        mMapMenuBarViewLayer.hideSelf();
        mMapMyCarPopupBarViewLayer.hideSelf();
        mMapPoiInfoPopupBarViewLayer.appearSelf();
        mMapPoiInfoPopupBarViewLayer.searchPoiInfo(poiInfoEx);
    }

    public void openMyCarPopupBar() {
        mCurMode = ViewLayerMode.MyCarPopupBar;
        mMapMenuBarViewLayer.hideSelf();
        mMapPoiInfoPopupBarViewLayer.hideSelf();
        mMapMyCarPopupBarViewLayer.appearSelf();
    }

    /**
     * The mode must not be null, since switching on a null enum throws NullPointerException.
     * Unlike openPoiInfoPopupBar, the PoiInfoPopupBar case does not call searchPoiInfo again.
     */
    public void redrawSubViewLayers() {
        ViewLayerMode mode = getCurMode();
        switch (mode) {
            case Normal:
                mMapPoiInfoPopupBarViewLayer.hideSelf();
                mMapMyCarPopupBarViewLayer.hideSelf();
                mMapMenuBarViewLayer.appearSelf();
                // Only the Normal case calls setScaleViewLayout on the operation layer.
                mMapOperViewLayer.setScaleViewLayout();
                break;

            case PoiInfoPopupBar:
                mMapMenuBarViewLayer.hideSelf();
                mMapMyCarPopupBarViewLayer.hideSelf();
                mMapPoiInfoPopupBarViewLayer.appearSelf();
                break;

            case MyCarPopupBar:
                mMapMenuBarViewLayer.hideSelf();
                mMapPoiInfoPopupBarViewLayer.hideSelf();
                mMapMyCarPopupBarViewLayer.appearSelf();
                break;
        }
    }
}
