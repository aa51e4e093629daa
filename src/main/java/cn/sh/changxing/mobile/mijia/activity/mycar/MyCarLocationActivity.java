/*
 * Shows a car's parking location on a Baidu map, together with the phone's own position. The
 * launching Intent supplies the car details and an optional location. If that location has no
 * coordinates, the car position is requested from the server through GetMyCarLocation; otherwise
 * the car marker is drawn at once. The address text comes from the location data when it has one,
 * or else from a reverse geocode whose listener writes the address back into mLocationData and the
 * text view. The phone's position comes from the application's cached location at start, and later
 * from system events received while the activity is resumed.
 */
package cn.sh.changxing.mobile.mijia.activity.mycar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarLocation;
import cn.sh.changxing.mobile.mijia.listener.ISystemEventListener;
import cn.sh.changxing.mobile.mijia.model.mycar.LocationInfoResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * @Description: 我的爱车-停车位置显示
 */
public class MyCarLocationActivity extends BaseActivity implements View.OnClickListener, ISystemEventListener{
    /**
     * Shared by all instances; it logs geocode outcomes and location events.
     */
    private static MyLogger logger = MyLogger.getLogger(MyCarLocationActivity.class.getName());
    
    private ImageButton mBack;
    private ImageButton mUpdate;
    private ProgressBar mUpdateProgress;
    private TextView mLocationInfo;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Created in initData and released in onDestroy; reverse geocode results arrive at
     * mGetGenListener.
     */
    private GeoCoder mGeoCoder = null;
    
    private ImageButton mLight;
    private ImageButton mWhistle;
    
    /**
     * Car details from the Intent; getMyCarLocation reads the car number from it, so it must be
     * present whenever a server request is made.
     */
    private MyCarInfo mDetailInfo;
    /**
     * Latest known car location. Each successful server response with coordinates replaces it, the
     * reverse geocode listener fills in its address, and the navigation button reads it.
     */
    private LocationInfoResponseBody mLocationData;
    private ImageButton mNavi;
    
    /**
     * Both markers are kept so each can be removed before it is redrawn, leaving at most one of
     * each kind on the map.
     */
    private Marker mMyCarMarker;
    private Marker mPositionMarker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycar_location);
        // initView must run first, because initData writes to the text view and map obtained
        // there.
        initView();    
        initData(getIntent());
    }
    
    @Override
    protected void onResume() {   
        super.onResume();
        // Because registration lasts only from onResume to onPause, handleSystemEvent updates the
        // position marker only while the activity is in the foreground.
        CXApplication.getInstance().registerSystemEvent(this);
        mMapView.onResume();
    }
    
    @Override
    protected void onPause() {
        CXApplication.getInstance().unRegisterSystemEvent(this);
        mMapView.onPause();
        super.onPause();      
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder created in initData, then the map view.
        mGeoCoder.destroy();
        mMapView.onDestroy();
        super.onDestroy();
    }

    private void initView() {
        mBack = (ImageButton)findViewById(R.id.ac_mycar_location_title_back);
        mBack.setOnClickListener(this);
        
        mUpdate = (ImageButton)findViewById(R.id.ac_mycar_location_update);  
        mUpdate.setOnClickListener(this);
        mUpdateProgress = (ProgressBar)findViewById(R.id.ac_mycar_location_update_progress);
        
        mLocationInfo = (TextView)findViewById(R.id.ac_mycar_location_info);
        
        mMapView = (MapView)findViewById(R.id.ac_mycar_location_mapview);
        mBaiduMap = mMapView.getMap();
        
        mWhistle = (ImageButton)findViewById(R.id.ac_mycar_location_whistle);
        mWhistle.setOnClickListener(this);
        mLight = (ImageButton)findViewById(R.id.ac_mycar_location_light);
        mLight.setOnClickListener(this);
        mNavi = (ImageButton)findViewById(R.id.ac_mycar_location_navi);
        mNavi.setOnClickListener(this);      
    }
    
    /**
     * Checks whether the passed location is usable: if it is null, or its lat or lon text is
     * empty, the server is asked and no car marker appears until the response arrives.
     */
    private void initData(Intent intent){
        // 初始化地理编码器，用于将经纬度信息转换为汉语可理解的信息
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(mGetGenListener);
        
        mDetailInfo = intent.getParcelableExtra("car_detail");
        mLocationData = intent.getParcelableExtra("car_location");
        if(mLocationData==null 
                || FileUtils.isTextEmpty(mLocationData.getLat())
                || FileUtils.isTextEmpty(mLocationData.getLon())){          
            getMyCarLocation();
        }else{
            LatLng location = new LatLng(Double.valueOf(mLocationData.getLat()),
                    Double.valueOf(mLocationData.getLon()));
            
            // With no address, reverse geocoding is started and the text view keeps its current
            // text until the listener fires.
            if (FileUtils.isTextEmpty(mLocationData.getAddress())) {
                mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(location));
            } else {
                mLocationInfo.setText(mLocationData.getAddress());
            }    
            
            // The marker is drawn whether or not the address is known yet.
            showMyCarMarker(location);
        }
        // 根据公共代码获取缓存的位置
        BDLocation mLocation = CXApplication.getInstance().getCurrentLocation();
        // Each marker method recenters the map, so when both positions are known at start, the map
        // ends up centered on the phone's position, drawn last. A later server response recenters
        // it on the car.
        if (mLocation != null) {
            showPositionMarker(new LatLng(mLocation.getLatitude(), mLocation
                    .getLongitude()));
        } 
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ac_mycar_location_title_back:
                finish();
                break;
            case R.id.ac_mycar_location_update:
                // The progress bar is shown only for this manual refresh; both response callbacks
                // hide it, including for the request started from initData.
                mUpdateProgress.setVisibility(View.VISIBLE);
                getMyCarLocation();
                break;
            case R.id.ac_mycar_location_navi:
                // Without usable coordinates the button does nothing.
                if(mLocationData!=null 
                        && !FileUtils.isTextEmpty(mLocationData.getLat())
                        && !FileUtils.isTextEmpty(mLocationData.getLon())){
                    LatLng location = new LatLng(Double.valueOf(mLocationData.getLat()),
                            Double.valueOf(mLocationData.getLon()));
                    PoiInfo poiInfo = new PoiInfo();
                    poiInfo.type = PoiInfo.POITYPE.POINT;
                    // The address serves as both name and address of the destination point; it may
                    // still be empty if the reverse geocode has not returned.
                    poiInfo.name = mLocationData.getAddress();
                    poiInfo.address = mLocationData.getAddress();
                    poiInfo.location = location;
                    PoiInfoEx poiInfoEx = PoiInfoEx.createNormalPoiInfoEx(poiInfo);
                    startNavi(poiInfoEx);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Navigation needs a start point, so without a cached current location a toast is shown
     * instead.
     */
    private void startNavi(PoiInfoEx poiInfoEx){
        BDLocation location = CXApplication.getInstance().getCurrentLocation();
        if (location == null) {
            Toast.makeText(this, R.string.toast_gps_info_is_failure, Toast.LENGTH_SHORT).show();
        } else {
            BdNaviManagerAdapter.getInstance().launchDefaultNavigator(this, location, poiInfoEx);
        }
    }
    
    /**
     * 获取车辆坐标
     */
    private void getMyCarLocation() {        
        // On success with empty coordinates, only the progress bar changes; the previous location,
        // text and marker remain.
        GetMyCarLocation getCarLocation = new GetMyCarLocation(
                new GetMyCarLocation.OnRespReceiveListener() {
                    @Override
                    public void onSuccess(LocationInfoResponseBody respBody) {
                        mUpdateProgress.setVisibility(View.GONE);
                        if(respBody!=null
                                && !FileUtils.isTextEmpty(respBody.getLat())
                                && !FileUtils.isTextEmpty(respBody.getLon())){
                            mLocationData = respBody;
                            // As in initData, lat and lon are checked for empty text before
                            // parsing.
                            LatLng location = new LatLng(
                                    Double.valueOf(respBody.getLat()),
                                    Double.valueOf(respBody.getLon()));
                            // When the server gives an address it is kept in mLocationData and
                            // written to mLocationInfo here.
                            if (FileUtils.isTextEmpty(respBody.getAddress())) {
                                mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                                        .location(location));
                            } else {
                                mLocationInfo.setText(respBody.getAddress());
                            }
                            showMyCarMarker(location);
                        }
                    }

                    @Override
                    public void onFail(ResponseHead resHead) {
                        // A failure replaces the address text with the failure message but keeps
                        // the marker and mLocationData.
                        mUpdateProgress.setVisibility(View.GONE);
                        mLocationInfo.setText(R.string.mycar_get_location_fail);
                    }
                });
        // mDetailInfo must be non-null here, as its car number identifies the car to the server.
        getCarLocation.start(mDetailInfo.getCarNumber(), "1");
    }
    
    // 显示我的车辆
    private void showMyCarMarker(LatLng location) {
        // Removing the old marker first keeps a single car marker after repeated refreshes.
        if (mMyCarMarker != null) {
            mMyCarMarker.remove();
        }

        OverlayOptions mFavOo = new MarkerOptions().position(location)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.pic_mark_my_car_bg)).zIndex(9)
                .draggable(false);
        // addOverlay is given MarkerOptions, so the returned overlay is cast to Marker to allow
        // removal later.
        mMyCarMarker = (Marker) mBaiduMap.addOverlay(mFavOo);
        // Only the target is set, so the map recenters on the car.
        MapStatus mapStatus = new MapStatus.Builder().target(location).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
    }

    // 根据公共代码来获取当前地址信息
    private void showPositionMarker(LatLng location) {
        if (mPositionMarker != null) {
            mPositionMarker.remove();
        }
        OverlayOptions mFavOo = new MarkerOptions().position(location)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.pic_my_location_mark)).zIndex(9)
                .draggable(false);
        mPositionMarker = (Marker) mBaiduMap.addOverlay(mFavOo);
        MapStatus mapStatus = new MapStatus.Builder().target(location).build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
    }
    
    
    /**
     * @Description: 地理编码结果更新显示
     */
    OnGetGeoCoderResultListener mGetGenListener = new OnGetGeoCoderResultListener() {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // 只发起反向地理编码，正向结果无需处理
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            try {
                // A null or failed result is only logged; the text view keeps whatever it showed.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    logger.d("------GeoCode result not found");
                } else {
                    logger.d("GEO lat to address:"
                            + result.getAddress());
                    // Storing the address lets the navigation button name the destination with it.
                    mLocationData.setAddress(result.getAddress());
                    mLocationInfo.setText(result.getAddress());
                }
            } catch (Exception ex) {
                mLocationInfo
                        .setText(R.string.mycar_get_location_fail);
                System.err.println("Exception:"+ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void handleSystemEvent(Message msg) {
        // Only messages whose what equals 1007 are handled; obj is cast to BDLocation, and a null
        // location is only logged.
        if (msg.what == 1007){
            BDLocation location = (BDLocation) msg.obj;
            if (location == null) {
                logger.d("定位异常");
            } else {
                showPositionMarker(new LatLng(location.getLatitude(), location
                        .getLongitude()));
            }
        }
    }
}
