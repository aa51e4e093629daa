/*
 * Hosts the Baidu map view and keeps it in step with the device location, heading and user
 * touches. After the activity is created, the map objects are fetched, listeners and the stored
 * display mode are applied, the location layer is enabled and the last known location is drawn.
 * While resumed, the fragment is registered for system events, and each location message moves the
 * location marker and may recenter the map and request global eyes data. An orientation sensor
 * listener, registered from onCreate, refreshes the marker's direction at most about once a
 * second, and onDestroy releases the sensor, the list task and the map view.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter.LbsMapDispMode;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.listener.ISystemEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.GlobalEyesInfoLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.MyCarManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.mobile.mijia.preference.adapter.LbsDataAdapter;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapLongClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

public class MapViewFragment extends FragmentEx implements ISystemEventListener{
	private LbsActivity                 mLbsActivity = null;
	
	private BaiduMap                    mBaiduMap;
	private MapView                     mMapView;
	
	
	private BitmapDescriptor 			mPicMarkerOfCCP;
	private SensorEventListenerImpl     mSensorEventListenerImpl;
	
	/**
	 * Set true until the first location is drawn, which then centers the map on it; the public
	 * setter lets other code set it back to true so the next location centers the map again.
	 */
	private boolean  					mIsFirstLoc = true;
	
	private BdLbsManagerAdapter         mBdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();
	private LbsDataAdapter              mLbsDataAdapter;
	private GlobalEyesInfoLogic         mGlobalEyesInfoLogic = GlobalEyesInfoLogic.getInstance();
	private MyCarManagerLogic           mMyCarManagerLogic   = MyCarManagerLogic.getInstance();


	private OnMapClickListenerImpl      mOnMapClickListenerImpl;
	private OnMapLongClickListenerImpl  mOnMapLongClickListenerImpl;

	
	/**
	 * Stored by setScalePosition and only applied when the map reports it has loaded.
	 */
	private Point                       mScaleControlPosition;
	
	
	
	private final static String KEY_NAME_OF_CURRENT_BDLOCATION = "MapViewFragment_CurrLocation";
	
	/**
	 * Used with a post-increment check, so while following the user a global eyes request is sent
	 * on every 17th position change, not the 15th: the test compares the old count, which first
	 * exceeds 15 when it is 16.
	 */
	private final static int LOC_CHANGED_COUNT_UPPER_LIMIT = 15;
	private int mLocChangedCount;
	
	
	/**
	 * Hides every ImageView that is a direct child of the map view; other child views keep their
	 * visibility.
	 */
	private void deleteBdmapLogoView() {
		int count = mMapView.getChildCount();
		for(int index = 0; index < count; index++) {
			View view = mMapView.getChildAt(index);
			if (view instanceof ImageView) {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * The lookup runs only while mMapView is null, so the view and map are fetched once; if the
	 * view is not found, both stay null and the next call tries again.
	 */
	private void getBdMapObjects() {
		if (mMapView ==null) {
 			mMapView = (MapView) mLbsActivity.findViewById(R.id.bmapView);
 			if (mMapView != null) {
 				mBaiduMap = mMapView.getMap();
 				mBdLbsManagerAdapter.setBaiduMap(mBaiduMap);
 			}
		}
	}
	
	private void getControlObjects() {
		mLbsActivity = (LbsActivity) getActivity();
		getBdMapObjects();
	}

	/**
	 * Needs getControlObjects to have run first so mBaiduMap is set, and onCreate to have built
	 * the click listeners registered here.
	 */
	private void setControlObjects(Bundle savedInstanceState) {
		
		mBaiduMap.setOnMarkerClickListener(MarkerManagerLogic.getInstance().getOnMarkerClickListener());
		mBaiduMap.setOnMapTouchListener(new OnMapTouchListener() {
			
			@Override
			public void onTouch(MotionEvent event) {
				 // Dragging updates the adapter's moved state on every move event, and lifting the
				 // finger requests global eyes data for the new map center.
				 if (event.getAction() == MotionEvent.ACTION_MOVE) {
					   mBdLbsManagerAdapter.handleMapMovedStatus();
				    
				 } else if (event.getAction() == MotionEvent.ACTION_UP) {
			    	  mBdLbsManagerAdapter.requestGlobalEyesByMapCenter();
			     }
				
			}
		});
		
		mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				 // The scale position may be set before or after the map loads; if it arrives
				 // after this callback has fired, it is not applied by this code.
				 if (mMapView != null && mScaleControlPosition != null) {
					 mMapView.setScaleControlPosition(mScaleControlPosition);
				 }
				
			}
		});
		
		mMapView.showZoomControls(false);
		deleteBdmapLogoView();
		
		//注册点击事件
		mBaiduMap.setOnMapClickListener(mOnMapClickListenerImpl);
		mBaiduMap.setOnMapLongClickListener(mOnMapLongClickListenerImpl);
		
		mLbsDataAdapter = new LbsDataAdapter(mLbsActivity.getApplicationContext());
		// The stored display mode picks 2D, 3D or satellite rendering; any other value falls back
		// to 2D.
		LbsMapDispMode lbsMapDispMode = mLbsDataAdapter.getLbsMapDispMode();
		switch (lbsMapDispMode) {
			case MAP_DISP_2D:
				mBdLbsManagerAdapter.show2DMap(mBaiduMap);
				break;
			case MAP_DISP_3D:
				mBdLbsManagerAdapter.show3DMap(mBaiduMap);
				break;
			case MAP_DISP_SATELLITE:
				mBdLbsManagerAdapter.showSatelliteMap(mBaiduMap);
				break;
			default:
				mBdLbsManagerAdapter.show2DMap(mBaiduMap);
				break;
		}
		
		mBdLbsManagerAdapter.resetFavoritedPoiMarkers(mBaiduMap, mLbsActivity.getApplicationContext(), true);
		
		// Started here and ended in onDestroy, so the two calls come in pairs per fragment
		// instance.
		mGlobalEyesInfoLogic.startGeyeListTask();

		// When state is being restored, any global eyes and car info lists that still hold entries
		// are redrawn as markers instead of requested again; an empty global eyes list falls back
		// to a new request by map center, as on a first start.
		if (savedInstanceState != null) {
			if (mGlobalEyesInfoLogic.getGlobalEyesListCount() > 0) {
				Log.i(getClass().getSimpleName(), "setControlObjects(): add mark of global eyes list for restoring because savedInstanceState isn't null!");
				mGlobalEyesInfoLogic.doAddMarkerOfGlobalEyesList();
			} else {
				mBdLbsManagerAdapter.clearRequestGeoOfGlobalEyes();
				mBdLbsManagerAdapter.requestGlobalEyesByMapCenter();
			}
			
	  		if (mMyCarManagerLogic.getCurMyCarInfoListCount() > 0) {
	  			mMyCarManagerLogic.doAddMarkerOfCurMyCarInfoList();
	  		}
	  		
		} else {
			mBdLbsManagerAdapter.clearRequestGeoOfGlobalEyes();
			mBdLbsManagerAdapter.requestGlobalEyesByMapCenter();
		}
		
	}

	
	private void initLocation(Bundle savedInstanceState) {
		mBdLbsManagerAdapter.setCurrLocationMode(LocationMode.NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
		
		 // No custom bitmap is passed, and switchLocationMode reuses this same null field, so both
		 // configurations use the same marker setting.
		 mPicMarkerOfCCP = null ;
		 LocationMode currLocationMode = mBdLbsManagerAdapter.getCurrLocationMode();
		 mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(currLocationMode, true, mPicMarkerOfCCP));

	}
	
	
	public void setScalePosition(float x, float y) {
		 // Coordinates are truncated toward zero, e.g. (12.7, 30.2) becomes (12, 30).
		 mScaleControlPosition = new Point((int)x, (int)y);
	}
	
	public void setCompassPosition(Point p) {
		
		// Ignored until the map has been fetched in onActivityCreated.
		if (mBaiduMap != null) {
			mBaiduMap.getUiSettings().setCompassPosition(p);
		}

	}
	
	
	/**
      * Switch the location mode:normal(when it isn't on the map center), compass(when it is on the map center)
     */
	 public void switchLocationMode() {
		 BDLocation loc  = CXApplication.getInstance().getCurrentLocation();
	     if(loc == null) {
	    	 Log.w(getClass().getSimpleName(), "switchLocationMode():location is null!");
	     
	     } else {
	    	
	    	 LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
	    	 // Every call animates the map back to the current location with no tilt and no
	    	 // rotation, whatever mode is chosen below.
	    	 MapStatus mapStatus = new MapStatus.Builder()
	    	                                         .overlook(0)//这个是俯仰角，即是否从鸟瞰图角度来看地图
	    	                                         .rotate(0)
	    	                                         .target(ll) //设定地图中心点
	    	                                         .build();
	    	
			 // Modes cycle per tap: if the location was off center, it is recentered in NORMAL
			 // mode; a second tap switches to COMPASS; a third goes back to NORMAL, and so on
			 // while it stays centered.
			 if (!mBdLbsManagerAdapter.isCCPOnMapCenter()) {
				 mBdLbsManagerAdapter.setCurrLocationMode(LocationMode.NORMAL);
				 mBdLbsManagerAdapter.setIsCCPOnMapCenter(true);
				 
			     
			 } else if (mBdLbsManagerAdapter.getCurrLocationMode() == LocationMode.NORMAL){
				 mBdLbsManagerAdapter.setCurrLocationMode(LocationMode.COMPASS);
			     
			 } else {
				 mBdLbsManagerAdapter.setCurrLocationMode(LocationMode.NORMAL);
			 }
			 
			 MapStatusUpdate update =MapStatusUpdateFactory.newMapStatus(mapStatus);
	         mBaiduMap.animateMapStatus(update);
	         
			 mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mBdLbsManagerAdapter.getCurrLocationMode(), true, mPicMarkerOfCCP));
	     
	     }
	     
	 }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Building this listener registers it with the sensor service at once; onDestroy
		// unregisters it.
		mSensorEventListenerImpl = new SensorEventListenerImpl(getActivity());
		mOnMapClickListenerImpl = new OnMapClickListenerImpl();
		mOnMapLongClickListenerImpl = new OnMapLongClickListenerImpl();
		
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lbs_map_view, container, false);
		return view;
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The current location is saved under KEY_NAME_OF_CURRENT_BDLOCATION only when the
		// application has one.
		if (mBdLbsManagerAdapter != null) {
		    BDLocation loc = CXApplication.getInstance().getCurrentLocation();
			if (loc != null) {
				outState.putParcelable(KEY_NAME_OF_CURRENT_BDLOCATION, loc);
			}
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Order matters: the map must be fetched before listeners and modes are set, and the
		// location layer must be enabled before the first location is drawn.
		getControlObjects();
		setControlObjects(savedInstanceState);
		
		initLocation(savedInstanceState);
		
		updateMapViewState(CXApplication.getInstance().getCurrentLocation());
	}

		
	@Override
	public void onResume() {
		
		super.onResume();
		// Location messages arrive only between onResume and onPause, so a paused fragment does
		// not move the map.
		CXApplication.getInstance().registerSystemEvent(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		CXApplication.getInstance().unRegisterSystemEvent(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mSensorEventListenerImpl);
		mGlobalEyesInfoLogic.finishGeyeListTask();
		//existing map interface 
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
        
        mBdLbsManagerAdapter.setBaiduMap(null);

	}


	public MapView getMapView() {
		// Both getters fetch the map lazily, so they can be called before onActivityCreated if the
		// view is already in the activity.
		getBdMapObjects();
		return mMapView;
	}
	
	public BaiduMap getBaiduMap() {
		getBdMapObjects();
		return mMapView.getMap();
	}

	
	
	public String getCurrCity() {
		BDLocation loc = CXApplication.getInstance().getCurrentLocation();
		return loc != null ? loc.getCity() : null;
	}
	
	
	public boolean isFirstLoc() {
		return mIsFirstLoc;
	}
	
	public void setIsFirstLoc(boolean isFirstLoc) {
		mIsFirstLoc = isFirstLoc;
	}

	@Override
	protected void updateArguments(Bundle data) {
		//NOTING TO DO.
	 }
	
	
	
	
	/**
	 * Tracks the compass heading and updates the direction of the location marker.
	 */
	private class SensorEventListenerImpl implements SensorEventListener {
		/**
		 * The last heading accepted and the time it was accepted; the heading starts at 0 until
		 * the first accepted event.
		 */
		float mHeadingAngle = 0.0f;
		long  mPreMilliSecond = 0;
		
		public SensorEventListenerImpl(Context context) {
			SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		public float getHeadingAngle() {
			return mHeadingAngle;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			  if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				  long curMilliSecond = System.currentTimeMillis();
				  // An event is accepted only if the heading changed and more than 1000 ms have
				  // passed since the last accepted one; e.g. with the last update at 4500 ms, an
				  // event at 5000 ms is dropped even with a new heading.
				  if (   (mHeadingAngle != sensorEvent.values[0])
						  && ((curMilliSecond - mPreMilliSecond) > 1000L)
						  && curMilliSecond > mPreMilliSecond
				     ) {
					   
					   
		                mHeadingAngle = sensorEvent.values[0];
		                mPreMilliSecond = curMilliSecond;
		                
		                // Only the direction is replaced; accuracy and position are copied from
		                // the data already on the map, and nothing is drawn before the first
		                // location has been set.
		                MyLocationData curLocData = mBaiduMap.getLocationData();
		                if (curLocData != null) {
							MyLocationData locData = new MyLocationData.Builder()
							.accuracy(curLocData.accuracy)
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(mHeadingAngle)
							.latitude(curLocData.latitude)
							.longitude(curLocData.longitude).build();
					        mBaiduMap.setMyLocationData(locData);

		                }
		                
		              
		       }
				
			}
			
		}
		
	}
	
	   
	
	private class OnMapClickListenerImpl implements OnMapClickListener {

		@Override
		public void onMapClick(LatLng ll) {
		    MapOperFragment mapOperFragment = mLbsActivity.getMapOperFragment();
		    // A tap on empty map closes the POI popup bar by returning to Normal mode; in any
		    // other mode the tap is ignored.
		    if(mapOperFragment.getCurMode() == MapOperFragment.ViewLayerMode.PoiInfoPopupBar) {
		    	mapOperFragment.setCurMode(MapOperFragment.ViewLayerMode.Normal);
		        mapOperFragment.redrawSubViewLayers();
		    }
			
		}
		
		/**
		 * 点击地图图标（自带的图标）事件
		 */
		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			// A built-in map POI gets a user marker, the map moves to it and the popup bar shows
			// its details; true is returned from the handler.
			PoiInfoEx poiInfoEx = PoiInfoEx.createPrePoiInfoExOfMapPoi(mapPoi);
			MarkerManagerLogic markerManagerLogic = MarkerManagerLogic.getInstance();
			markerManagerLogic.addMarker(mBaiduMap, poiInfoEx, UserMarkerType.MARKER_MAP_POI, true);
		
			//move the map center to the poi
			mBdLbsManagerAdapter.jumpMapLocation(mBaiduMap, poiInfoEx.location);

			//update the details of pop-up PoiInfoPopupBar
			mLbsActivity.getMapOperFragment().openPoiInfoPopupBar(poiInfoEx);
			
			
			return true;
		}
		
	}
	
	private class OnMapLongClickListenerImpl implements OnMapLongClickListener{

		@Override
		public void onMapLongClick(LatLng ll) {
			// A long press builds a POI from the pressed coordinates and then follows the same
			// marker, recenter and popup path as a POI tap.
			PoiInfoEx poiInfoEx = PoiInfoEx.createPrePoiInfoExOfGeo(ll);
			MarkerManagerLogic markerManagerLogic = MarkerManagerLogic.getInstance();
			markerManagerLogic.addMarker(mBaiduMap, poiInfoEx, UserMarkerType.MARKER_MAP_POI, true);
		
			//move the map center to the poi
			mBdLbsManagerAdapter.jumpMapLocation(mBaiduMap, poiInfoEx.location);

			//update the details of pop-up PoiInfoPopupBar
			mLbsActivity.getMapOperFragment().openPoiInfoPopupBar(poiInfoEx);
		}
		
	}
	
	
	/**
	 * //processing the business with BDLocation listener.
	 */
	@Override
	public void handleSystemEvent(Message msg) {
		
		int what = msg.what;
		
		switch(what) {
		// Only messages with what equal to 1007 are handled, and their obj is cast to BDLocation;
		// all others are ignored.
		case 1007:
			BDLocation loc = (BDLocation) msg.obj;
			updateMapViewState(loc);
			break;
			
		default:
			break;
		}
		
	}
	

	private void updateMapViewState(BDLocation loc) {
		// Any exception is printed and swallowed, so a bad location update never reaches the event
		// source.
		try {
			// Nothing is drawn if the map is missing or destroyed or if no location is given.
			if (mMapView != null && mBaiduMap != null && loc != null)  {
				// map view 销毁后不在处理新接收的位置
				float direction = 0.0f;
				MyLocationData preLocData = mBaiduMap.getLocationData();
				// Direction comes from the sensor heading if above 0, else from the location's own
				// direction if above 0, else 0; a sensor heading of exactly 0 therefore falls
				// through to the location's direction.
				if (mSensorEventListenerImpl.getHeadingAngle() > 0.0f) {
					direction = mSensorEventListenerImpl.getHeadingAngle();
					
				} else if (loc.getDirection() > 0.0f){
					direction = loc.getDirection();
				}
				MyLocationData locData = new MyLocationData.Builder()
				            .accuracy(loc.getRadius())
							// 此处设置开发者获取到的方向信息，顺时针0-360
							.direction(direction)
							.latitude(loc.getLatitude())
							.longitude(loc.getLongitude())
							.build();
                mBaiduMap.setMyLocationData(locData);
				
				LocationMode currLocationMode = mBdLbsManagerAdapter.getCurrLocationMode();
				// The first location resets the change counter, centers the map on the user and
				// requests global eyes data at that point; 3D mode keeps the current zoom, other
				// modes pass 5.0f.
				if (mIsFirstLoc) {
					mLocChangedCount = 0;
					mIsFirstLoc = false;
					LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
					LbsMapDispMode lbsMapDispMode = mLbsDataAdapter.getLbsMapDispMode();
					if (lbsMapDispMode == LbsMapDispMode.MAP_DISP_3D) {
						mBdLbsManagerAdapter.jumpCCPLocation(mBaiduMap, ll);
						
					} else {
						mBdLbsManagerAdapter.jumpCCPLocation(mBaiduMap, ll, 5.0f);
					}
			         mBdLbsManagerAdapter.requestGlobalEyesByGeo(ll);
			         
				} else if (currLocationMode == MyLocationConfiguration.LocationMode.NORMAL 
						&& preLocData != null 
						&& (   preLocData.latitude != loc.getLatitude() 
						    || preLocData.longitude != loc.getLongitude())
						&& mBdLbsManagerAdapter.isCCPOnMapCenter()
						) {
					// Later locations recenter the map only in NORMAL mode, when a previous
					// location exists, the position changed and the location marker is on the map
					// center, so panning away stops the map from following.
					LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
					mBdLbsManagerAdapter.jumpCCPLocation(mBaiduMap, ll);
					// The counter only grows on updates that recenter the map, so stationary or
					// off-center updates never trigger the periodic request.
					if (mLocChangedCount++ > LOC_CHANGED_COUNT_UPPER_LIMIT){
						mLocChangedCount = 0;
						mBdLbsManagerAdapter.requestGlobalEyesByGeo(ll);
					}
					
				}
				
			}
		    
		} catch(Exception ex) {
			System.err.println("Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

}
