/*
 * Shows one trip's recorded route on a Baidu map. The launching Intent supplies the car number and
 * the trip. onCreate requests that trip's track points with GetMyCarHisOrbit, and the success
 * callback stores them in historyDataList and calls initData to draw them. initData draws a
 * polyline with start and end markers, centers on the start, and keeps the overlays in
 * overlayCacheList so the next draw can remove them. A trip list fragment is toggled by a button
 * and hidden by a map tap or Back; it reports a chosen trip through onTravelSelected, which
 * replaces currentTravelInfo and requests that trip's track.
 */
package cn.sh.changxing.mobile.mijia.activity.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarHisOrbit;
import cn.sh.changxing.mobile.mijia.fragment.mycar.MyCarTravelFragment;
import cn.sh.changxing.mobile.mijia.model.mycar.HisOrbitData;
import cn.sh.changxing.mobile.mijia.model.mycar.HisOrbitResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarTravelInfo;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MyCarTrackActivity extends BaseActivity implements View.OnClickListener,MyCarTravelFragment.OnTravelSelectListener{
    private MyLogger logger = MyLogger.getLogger("MyCarTrackActivity");
    /**
     * From the Intent; used for the track request and passed to the trip list fragment's
     * arguments.
     */
    private String carNumber;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageButton mBackBtn;
    private ImageButton mListSwitch;
    private ImageButton mZoonIn;
    private ImageButton mZoomOut;
    private MyCarTravelFragment mTravelFragment;
    /**
     * Track points of the trip being shown; set only by the success callback, which guarantees a
     * non-null list.
     */
    private List<HisOrbitData> historyDataList;
    /**
     * The trip being shown. Its begin and end times and coordinate format go into the request, and
     * its begin and end coordinates become the track when the server returns no points.
     */
    private MyCarTravelInfo currentTravelInfo;
    
    /**
     * Overlays drawn for the current trip; initData removes each from the map before drawing a new
     * trip.
     */
    private List<Overlay> overlayCacheList;
    /**
     * Both icons are created once per activity and recycled in onDestroy after the map is
     * destroyed.
     */
    private BitmapDescriptor mStartMarkBit = BitmapDescriptorFactory
            .fromResource(R.drawable.mark_travel_start);
    private BitmapDescriptor mEndtMarkBit = BitmapDescriptorFactory
            .fromResource(R.drawable.mark_travel_end);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mycar_track);

        Intent intent = this.getIntent(); 
        carNumber = intent.getStringExtra("carNumber");
        // getCarHisOrbit reads this object right away in onCreate, so the Intent must carry it.
        currentTravelInfo = (MyCarTravelInfo) intent.getSerializableExtra("trabel_info");
        
        initView();
        getCarHisOrbit();
    }
    
    private void initView() {
        mBackBtn = (ImageButton)findViewById(R.id.fragment_mycar_track_title_back);
        mBackBtn.setOnClickListener(this);
        
        mListSwitch = (ImageButton)findViewById(R.id.fragment_mycar_track_list);
        mListSwitch.setOnClickListener(this);   
        
        mZoonIn = (ImageButton)findViewById(R.id.fragment_mycar_track_zoom_in);
        mZoonIn.setOnClickListener(this);
        
        mZoomOut = (ImageButton)findViewById(R.id.fragment_mycar_track_zoom_out);
        mZoomOut.setOnClickListener(this);
        
        mMapView = (MapView)findViewById(R.id.fragment_mycar_track_mapview);
        // The built-in zoom controls are hidden because the zoom buttons below handle zooming.
        deleteBdmapLogoView();
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                // A map tap closes the trip list if it is showing; otherwise it does nothing.
                if(isTravelListShow()){
                    hideTravelFragment();
                }
            }
        });
    }
    /**
     * Draws only when there are at least two points; with one or none, nothing changes and earlier
     * overlays stay. For example, with five points the line passes through all five, the start
     * marker sits on point 0 and the end marker on point 4.
     */
    private void initData() {
        List<LatLng> pts = new ArrayList<LatLng>();
        if(historyDataList!=null && historyDataList.size()>1){
            for (int i = 0; i < historyDataList.size(); i++) {
                HisOrbitData item = historyDataList.get(i);
                // Latitude and longitude arrive as strings and are parsed to doubles.
                LatLng pt = new LatLng(Double.parseDouble(item.getLat()),
                        Double.parseDouble(item.getLon()));
                pts.add(pt);
            }
            if (overlayCacheList != null) {
                for (int i = 0; i < overlayCacheList.size(); i++) {
                    overlayCacheList.get(i).remove();
                }
            }

            // 添加路线（轨迹）
            OverlayOptions polylineOption = new PolylineOptions().points(pts)
                    .color(0xFF1776CC).width(10);
            if (overlayCacheList == null) {
                overlayCacheList = new ArrayList<Overlay>();
            }
            Overlay lineOverlay = mBaiduMap.addOverlay(polylineOption);
            overlayCacheList.add(lineOverlay);
            // 添加起点图标
            OverlayOptions start = new MarkerOptions().position(pts.get(0))
                    .icon(mStartMarkBit).zIndex(9).draggable(false);
            Overlay startOverlay = mBaiduMap.addOverlay(start);
            overlayCacheList.add(startOverlay);
            
            // 添加终点图标
            int size = pts.size();
            OverlayOptions end = new MarkerOptions().position(pts.get(size - 1))
                    .icon(mEndtMarkBit).zIndex(9).draggable(false);
            Overlay endOverlay = mBaiduMap.addOverlay(end);
            overlayCacheList.add(endOverlay);
            // 地图居中在起点
            LatLng cenpt = pts.get(0);
            MapStatus mapStatus = new MapStatus.Builder().target(cenpt).build();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(mapStatusUpdate);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_mycar_track_title_back:
                onBackPressed();
                break;
            case R.id.fragment_mycar_track_list:
                if(isTravelListShow()){
                    hideTravelFragment();
                }else{
                    showTravelFragment();
                }   
                break;
            case R.id.fragment_mycar_track_zoom_in:
                MapStatus mapStatusIn = mBaiduMap.getMapStatus();
                // Zooms one level in from the current level, animated; zoom out below does the
                // same in the other direction.
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mapStatusIn.zoom+1));
                break;
            case R.id.fragment_mycar_track_zoom_out:
                MapStatus mapStatusOut = mBaiduMap.getMapStatus();
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(mapStatusOut.zoom-1));
                break;
            default:
                break;
        }
    }
    
    /**
     * Hides every direct child of the map view that is an ImageView; other children are left
     * visible.
     */
    private void deleteBdmapLogoView(){
    	int childCount =  mMapView.getChildCount();
        for(int i=0; i<childCount; i++) {
            View view = mMapView.getChildAt(i);
            if (view instanceof ImageView) {
            	view.setVisibility(View.GONE);
            }
        }
    }

    private void getCarHisOrbit(){
        GetMyCarHisOrbit mGetMyCarHisOrbit = new GetMyCarHisOrbit(this, new GetMyCarHisOrbit.OnRespReceiveListener() {
            
            @Override
            public void onSuccess(HisOrbitResponseBody respBody) {
                logger.d("------获取历史轨迹数据成功--------------");
                // The loading dialog shown before the request is closed on both outcomes.
                dismissLoadDialog();
                List<HisOrbitData> trackDataList = respBody.getHistoryDataList();
                if(trackDataList==null){
                    trackDataList = new ArrayList<HisOrbitData>();
                }
                // An empty or missing list becomes a two-point track from the trip's begin and end
                // coordinates, so initData still draws a straight line between them.
                if(trackDataList.size()==0){
                    HisOrbitData start = new HisOrbitData();
                    start.setLat(currentTravelInfo.getBeginLat());
                    start.setLon(currentTravelInfo.getBeginLon());
                    trackDataList.add(start);
                    
                    HisOrbitData end = new HisOrbitData();
                    end.setLat(currentTravelInfo.getEndLat());
                    end.setLon(currentTravelInfo.getEndLon());
                    trackDataList.add(end);
                }
                historyDataList = trackDataList;
                initData();
            }
            
            @Override
            public void onFail(ResponseHead resHead) {
                dismissLoadDialog();
                // When a response head exists, its error message is shown; otherwise a generic
                // failure message is shown.
                if (resHead != null) {
                    showToast(
                            CXApplication.getInstance(),
                            ErrorMessageUtil.getErrorMsg(CXApplication.getInstance(), resHead));
                } else {
                    showToast(CXApplication.getInstance(), R.string.mycar_get_his_data_fail);
                    logger.d("------获取历史轨迹数据失败--------------");
                }
            }
        });
        showLoadDialog();
        // Times and coordinate format come from currentTravelInfo, so after a new selection this
        // fetches the newly chosen trip.
        mGetMyCarHisOrbit.start(carNumber, currentTravelInfo.getBeginTime(), currentTravelInfo.getEndTime(), currentTravelInfo.getCoordinateFormat(), "15");
    }
    
    private void showTravelFragment(){
        // The fragment is created once and reused. Its arguments carry the car number, and this
        // activity receives its selections.
        if(mTravelFragment==null){
            mTravelFragment = new MyCarTravelFragment();
            Bundle data = new Bundle();
            data.putString("carNumber", carNumber);
            mTravelFragment.setArguments(data);
            mTravelFragment.setOnTravelSelectListener(this);
        }
        
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.push_bottom_in, R.animator.push_bottom_out);
        // The first show adds the fragment to the container with its tag; later shows only unhide
        // it.
        if (mTravelFragment.isAdded()) {
            fragmentTransaction.show(mTravelFragment);
        } else {
            fragmentTransaction.add(R.id.fragment_mycar_track_travel_container, mTravelFragment, mTravelFragment.getTAG());
        }
        fragmentTransaction.commit();
    }
    
    public void hideTravelFragment(){
        // Hiding is skipped when the fragment was never created or added.
        if (mTravelFragment != null && mTravelFragment.isAdded()) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.push_bottom_in, R.animator.push_bottom_out);
            fragmentTransaction.hide(mTravelFragment);
            fragmentTransaction.commit();
        }
    }
    
    private boolean isTravelListShow(){
        // The list counts as showing only when the fragment exists, is added and is visible.
        if(mTravelFragment == null || !mTravelFragment.isAdded() || !mTravelFragment.isVisible()){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void onTravelSelected(MyCarTravelInfo travelInfo) {
        // A null selection is ignored. Otherwise the list closes, and the new trip replaces the
        // old drawing once its data arrives.
        if(travelInfo!=null){
            currentTravelInfo = travelInfo;
            hideTravelFragment();
            getCarHisOrbit();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes the trip list; only when the list is hidden does the activity go back.
        if(isTravelListShow()){
            hideTravelFragment();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        mStartMarkBit.recycle();
        mEndtMarkBit.recycle();
        super.onDestroy();
    }

}
