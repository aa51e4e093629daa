/*
 * Shows one page of POI search results on the Baidu map. It reads the result list, search key,
 * page flags and indexes from its arguments, places markers for the list on the map, and passes
 * the same data to the switch-bar and result layers found in the activity's layout. Setup runs in
 * onActivityCreated, after onCreateView has inflated the layout, so the layers can be found by id.
 * The markers are removed again in onDestroyView. The argument keys match the ones
 * PoiResultListFragment writes.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.view.lbs.PoiResultInMapViewLayer;
import cn.sh.changxing.mobile.mijia.view.lbs.PoiResultSwitchBarViewLayer;

import com.baidu.mapapi.map.BaiduMap;

import java.util.ArrayList;

public class PoiResultInMapFragment extends FragmentEx {

    private final String LOG_TAG = this.getClass().getSimpleName();

    private LbsActivity mActivity;

    /**
     * Static, so every instance shares one map reference, and the reference outlives the fragment.
     * It is reassigned from the activity's map fragment each time getControlObjects runs.
     */
    public static BaiduMap mBaiduMap = null;
    
    private PoiResultInMapViewLayer mLayerResult;
    private PoiResultSwitchBarViewLayer mLayerResultSwitchBar;

	@Override
	protected void updateArguments(Bundle data) {
		
	}
	
	/**
     * 实例获取
     */
    private void getControlObjects(){
    	mActivity = (LbsActivity) this.getActivity();
        // The layers are looked up on the activity, not the fragment root, so this only works once
        // the fragment's layout is attached to the activity.
        mBaiduMap = mActivity.getMapViewFragment().getBaiduMap();
        mLayerResult = (PoiResultInMapViewLayer) mActivity.findViewById(R.id.layout_poi_result_in_map);
        mLayerResultSwitchBar = (PoiResultSwitchBarViewLayer) mActivity.findViewById(R.id.layout_poi_result_switch_bar);
        
        //get data
        Bundle data = this.getArguments();
        
        @SuppressWarnings("unchecked")
		ArrayList<PoiInfoEx> poiInfoExList = data.getParcelableArrayList("PoiInfoExlList");
        String key = data.getString("searchKey");
        boolean isFirstPage = data.getBoolean("isFirstPage");
        boolean isLastPage = data.getBoolean("isLastPage");
        
        //获取索引
        int searchIndex = data.getInt("searchIndex", 0);
        int pageIndex = data.getInt("pageIndex", 0);
        
       //设置地图覆盖Marker
        MarkerManagerLogic.getInstance().showSearchListMarker(mBaiduMap, poiInfoExList);
        
        //控件初始化
        mLayerResultSwitchBar.initControlObject(mActivity, key, poiInfoExList, isFirstPage, isLastPage, pageIndex);
        // The result layer gets the activity and map here, before the list and selected index are
        // set on the next line.
        mLayerResult.initControlObject(mActivity, mBaiduMap);
        mLayerResult.setPoiInfoExList(poiInfoExList, searchIndex);
    }
    
    /**
     * 实例初始化
     */
    private void setControlObjects(){
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        this.getControlObjects();
        this.setControlObjects();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_lbs_poi_result_in_map, container, false);

        return root;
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
    public void onDestroyView() {
    	//移除Marker
    	MarkerManagerLogic.getInstance().removeSearchListMarker();
        super.onDestroyView();
    }
}
