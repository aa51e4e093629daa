/*
 * Shows a route of scenic spots on a Baidu map, with a driving route drawn between each pair of
 * consecutive spots and a marker on every spot. onCreate reads the spots, an optional centre point
 * and an optional spot index from the intent. When the map has loaded, a background thread asks
 * for one driving search per leg and waits on WaitAnswer until onGetDrivingRouteResult has drawn
 * that leg and notified it. The first result also places the markers. Tapping a marker, or passing
 * the "index" extra, opens a detail popup for that spot, and onDestroy wakes any waiting thread so
 * it can end.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ScenicEntity;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.logic.selfdriving.SDRoutePoiPopwindowLogic;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.ArrayList;
import java.util.List;

public class SDRouteMapActivity extends BaseActivity implements View.OnClickListener, OnGetRoutePlanResultListener {

    private static MyLogger logger = MyLogger.getLogger(SDRouteMapActivity.class.getSimpleName());

    private ArrayList<ScenicEntity> mScenicList;
    private String mRouteId;
    /**
     * -1 marks that no centre point was supplied; showMarkInMap then fits the view to all spots
     * instead of centring on this point.
     */
    private Double mLat = -1D;
    private Double mLng = -1D;
    /**
     * Marker positions. Entry i belongs to mScenicList entry i, and i also becomes the marker's
     * z-index, which onMarkerClick uses to find the spot again.
     */
    private List<LatLng> mPoints = new ArrayList<LatLng>();
    /**
     * Holds the start and end of the leg being searched, so that a route whose steps cannot be
     * read can still be drawn as a straight segment.
     */
    private List<LatLng> mCurrentPlanPoints = new ArrayList<LatLng>();

    /**
     * Monitor shared by the planning thread, onGetDrivingRouteResult and onDestroy; each search
     * waits for exactly one notify before the next leg starts.
     */
    private Object WaitAnswer = new Object();

    private RoutePlanSearch mPlanSearch;

    /**
     * Set when the map loads and cleared by the first driving result, so the markers are added
     * once and not once per leg.
     */
    private boolean mMapLoaded = false;

    /**
     * Vertical offset handed to the popup so it sits below the back button.
     */
    private int mBackHeight = 0;

    private SDRoutePoiPopwindowLogic mPopWindow;

    /**
     * Spot index from the "index" extra; -1 means no popup opens by itself.
     */
    private int selectIndex = -1;

    // UI组件
    private ImageButton mBackButton;

    // 百度地图Sdk Map
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_route_map);

        mFragmentManager = this.getSupportFragmentManager();

        Intent intent = this.getIntent();
        // The scenic list must be present: onMapLoaded reads its size without a null check.
        mScenicList = intent.getParcelableArrayListExtra("SCENIC_LIST");
        mRouteId = intent.getStringExtra("ROUTEID_TO_MAP");
        // A default of -1 feeds the "no centre point" check in showMarkInMap.
        mLat = intent.getDoubleExtra("CENTER_POINT_LAT", -1);
        mLng = intent.getDoubleExtra("CENTER_POINT_LNG", -1);

        selectIndex = intent.getIntExtra("index", -1);

        getControlObject();
        setControlObject();
    }

    private void getControlObject() {
        mBackButton = (ImageButton) findViewById(R.id.sd_route_map_back_button);
        mMapView = (MapView) findViewById(R.id.sd_route_map_bmapView);
        mBaiduMap = mMapView.getMap();
    }

    private void setControlObject() {
        mBackButton.setOnClickListener(this);

        // The search object lives until onDestroy, which destroys it and sets it to null; the
        // planning thread treats null as the signal to stop.
        mPlanSearch = RoutePlanSearch.newInstance();
        mPlanSearch.setOnGetRoutePlanResultListener(this);

        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                mMapLoaded = true;

                mPoints = new ArrayList<LatLng>();

                for (int i = 0; i < mScenicList.size(); i++) {
                    com.baidu.mapapi.model.LatLng point;
                    Location location = mScenicList.get(i).getScenicLocation();
                    logger.i("route map location " + location.getLat() + "----" + location.getLon() + "-----"
                            + mScenicList.get(i).getScenicName());
                    // Latitude and longitude arrive as strings, so a value that is not a number
                    // throws NumberFormatException here.
                    point = new LatLng(Double.parseDouble(location.getLat()), Double.parseDouble(location.getLon()));
                    mPoints.add(point);
                }

                // Planning runs off the UI thread because it blocks on WaitAnswer for every leg;
                // all drawing it starts is posted back with runOnUiThread.
                new Thread(new Runnable() {

                    public void run() {
                        if (mPoints.size() > 1) {
                            // plan each leg one after another, waiting for the search result before the next
                            for (int i = 0; (i < mPoints.size()) && i != mPoints.size() - 1; i++) {
                                // For 4 spots, i runs over 0, 1 and 2, giving the legs 0→1, 1→2
                                // and 2→3. The two ends are parsed again from mScenicList, so they
                                // match mPoints.
                                LatLng startPoint = new LatLng(Double.parseDouble(mScenicList.get(i)
                                        .getScenicLocation().getLat()), Double.parseDouble(mScenicList.get(i)
                                        .getScenicLocation().getLon()));
                                LatLng endPoint = new LatLng(Double.parseDouble(mScenicList.get(i + 1)
                                        .getScenicLocation().getLat()), Double.parseDouble(mScenicList.get(i + 1)
                                        .getScenicLocation().getLon()));

                                // Only this leg's two ends are kept, so the straight-line fallback
                                // in onGetDrivingRouteResult draws just this segment.
                                mCurrentPlanPoints.clear();
                                mCurrentPlanPoints = new ArrayList<LatLng>();
                                mCurrentPlanPoints.add(startPoint);
                                mCurrentPlanPoints.add(endPoint);

                                DrivingRoutePlanOption option = new DrivingRoutePlanOption();

                                PlanNode startNode = PlanNode.withLocation(startPoint);
                                PlanNode endNode = PlanNode.withLocation(endPoint);
                                option.from(startNode).to(endNode)
                                        .policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST);
                                // The search is started while holding WaitAnswer, so its result
                                // (notified under the same lock) cannot arrive before wait().
                                synchronized (WaitAnswer) {
                                    // A null search means the screen was destroyed: planning stops.
                                    if (mPlanSearch == null) {
                                        return;
                                    }
                                    mPlanSearch.drivingSearch(option);
                                    try {
                                        WaitAnswer.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // Being woken with a null search means onDestroy ran while
                                    // this thread was waiting, so no further legs are requested.
                                    if (mPlanSearch == null) {
                                        return;
                                    }
                                }
                            }
                        } else if (mPoints.size() == 1) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showMarkInMap();
                                }
                            });
                        }

                        // This runs after every leg has returned, or at once for zero or one spot,
                        // so the popup opens over the finished route.
                        if (selectIndex >= 0) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    autoOpenPopWindow(selectIndex);
                                    // Cleared so that a later onMapLoaded does not open the popup
                                    // a second time.
                                    selectIndex = -1;
                                }
                            });
                        }

                    }
                }).start();
            }
        });

        // 添加Marker点的点击监听
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                LatLng markerLatLng = marker.getPosition();
                // Bounds built from a single point centre the map on the tapped marker.
                LatLngBounds latlngBounds = new LatLngBounds.Builder().include(markerLatLng).build();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(),
                        mMapView.getHeight());
                mBaiduMap.animateMapStatus(u);

                // showMarkInMap set the z-index to the spot's list position, so it can index
                // mScenicList directly.
                int index = marker.getZIndex();

                // The offset is the back button's bottom edge plus 5 px: a button at y=40 with
                // height 60 gives 105.
                mBackHeight = Math.round(mBackButton.getY()) + mBackButton.getHeight() + 5;
                mPopWindow = new SDRoutePoiPopwindowLogic(SDRouteMapActivity.this, mScenicList.get(index), markerLatLng,
                        itemsOnClick, mRouteId, mBackHeight);
                mPopWindow.showAtLocation((View) SDRouteMapActivity.this.findViewById(R.id.sd_route_map_layout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                // Returning true marks the tap as consumed by this listener.
                return true;
            }
        });
    }

    /**
     * Does the same as a marker tap, but reads the position from the entity; index must be within
     * mScenicList.
     */
    private void autoOpenPopWindow(int index) {
        ScenicEntity entity = mScenicList.get(index);
        LatLng markerLatLng = new LatLng(Double.valueOf(entity.getScenicLocation().getLat()), Double.valueOf(entity
                .getScenicLocation().getLon()));
        LatLngBounds latlngBounds = new LatLngBounds.Builder().include(markerLatLng).build();
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(),
                mMapView.getHeight());
        mBaiduMap.animateMapStatus(u);
        mBackHeight = Math.round(mBackButton.getY()) + mBackButton.getHeight() + 5;
        mPopWindow = new SDRoutePoiPopwindowLogic(SDRouteMapActivity.this, mScenicList.get(index), markerLatLng,
                itemsOnClick, mRouteId, mBackHeight);
        mPopWindow.showAtLocation((View) SDRouteMapActivity.this.findViewById(R.id.sd_route_map_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sd_route_map_back_button:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to receive the activity's lifecycle calls, here and in onPause and
        // onDestroy.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // A destroyed search delivers no more results, so the waiting planning thread is woken
        // to end.
        synchronized (WaitAnswer) {
            // mPlanSearch was created in onCreate, so it is not null on the first call here.
            mPlanSearch.destroy();
            mPlanSearch = null;
            WaitAnswer.notify();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult arg0) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult arg0) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // Any failed leg shows this toast, but the planning thread still moves on because of the
        // notify at the end.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(SDRouteMapActivity.this, "没有相关的路径规划", Toast.LENGTH_SHORT).show();
        }
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            try {

                List<LatLng> setpPoints = new ArrayList<LatLng>();

                // Only the first route line is drawn. Each step adds its entrance, its waypoints
                // and then its exit, so the polyline follows the road in order.
                List<DrivingRouteLine.DrivingStep> drivingStepList = result.getRouteLines().get(0).getAllStep();

                for (DrivingRouteLine.DrivingStep step : drivingStepList) {
                    List<LatLng> pints = step.getWayPoints();
                    setpPoints.add(step.getEntrance().getLocation());
                    for (LatLng latlng : pints) {
                        setpPoints.add(latlng);
                    }
                    setpPoints.add(step.getExit().getLocation());
                }

                OverlayOptions ooPolyline = new PolylineOptions().width(6).color(0xff81d8a6).points(setpPoints);
                mBaiduMap.addOverlay(ooPolyline);
            } catch (Exception e) {
                OverlayOptions ooPolyline = new PolylineOptions().width(6).color(0xff81d8a6).points(mCurrentPlanPoints);
                mBaiduMap.addOverlay(ooPolyline);
            }
        }

        // Markers are added after the first result, successful or not; clearing the flag stops
        // later legs from adding duplicates.
        if (mMapLoaded) {
            mMapLoaded = false;
            showMarkInMap();
        }

        // This notify must run for every result, including errors, or the planning thread would
        // wait forever.
        synchronized (WaitAnswer) {
            WaitAnswer.notify();
        }
    }

    /**
     * Adds one marker per spot with z-index equal to its position, then moves the view to the
     * supplied centre point or, if there is none, to the bounds of all spots.
     */
    private void showMarkInMap() {

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLngBounds.Builder builderCenter = new LatLngBounds.Builder();

        OverlayOptions markOptions;
        MarkerOptions mMarkerOptions = new MarkerOptions();

        for (int i = 0; i < mPoints.size(); i++) {
            LatLng p = mPoints.get(i);
            builder = builder.include(p);

            markOptions = new MarkerOptions().position(p).zIndex(i)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pic_sd_route_map_icon));

            mBaiduMap.addOverlay(markOptions);
        }

        // An intent without CENTER_POINT_LAT leaves -1 here, so the else branch fits the view to
        // every spot.
        if (mLat != -1) {
            builderCenter.include(new LatLng(mLat, mLng));
            LatLngBounds centerBounds = builderCenter.build();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(centerBounds, mMapView.getWidth(),
                    mMapView.getHeight());
            mBaiduMap.animateMapStatus(u);
        } else {
            LatLngBounds latlngBounds = builder.build();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth(),
                    mMapView.getHeight());
            mBaiduMap.animateMapStatus(u);
        }
    }

    // popup window item click listener
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Every popup item closes the popup; no item id has an action of its own.
        public void onClick(View v) {
            mPopWindow.dismiss();
            switch (v.getId()) {

                default:
                    break;
            }
        }
    };

}
