/*
 * Keeps map-wide state in one lazily created singleton: the shared BaiduMap, the location mode,
 * whether the current position is at the map centre, and the cached favorite points. The two
 * setters notify registered listeners only when the value really changes, iterating over a copy of
 * the list. Display and movement methods act on the BaiduMap passed in and ignore a null map. The
 * marker reset methods read display switches from LbsDataAdapter and either redraw or remove one
 * marker type. Only the global-eye search by map centre uses the stored map, so setBaiduMap must
 * come first.
 */
package cn.sh.changxing.mobile.mijia.bdmap;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.GlobalEyesInfoLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.MyCarManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.mobile.mijia.preference.adapter.LbsDataAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图操作的管理类：地图显示模式、地图移动、当前位置是否在地图中心、定位模式、
 * 收藏点/我的车辆/全球眼标记的重新显示和全球眼的检索请求。
 */
public class BdLbsManagerAdapter {
	private static final String LOG_TAG = "BdLbsManagerAdapter";

	/** 3D地图的俯视角度 */
	private static final float OVERLOOK_3D = -45.0f;

	/**
	 * Created on the first getInstance call; the synchronized getter keeps two threads from making
	 * two instances.
	 */
	private static BdLbsManagerAdapter mInstance;

	private BaiduMap mBaiduMap;
	private LocationMode mCurrLocationMode = LocationMode.NORMAL;
	/** 当前位置(CCP)是否在地图中心 */
	private boolean mIsCCPOnMapCenter = true;
	/** 收藏点标记的数据 */
	private List<PoiInfoEx> mFavoritePoiInfos;
	/**
	 * Guarded by its own lock. Notification loops work on a snapshot, so a listener can add or
	 * remove listeners during a callback without a ConcurrentModificationException.
	 */
	private final List<LbsManagerListener> mListeners = new ArrayList<LbsManagerListener>();

	/**
	 * 地图显示模式
	 */
	public enum LbsMapDispMode {
		MAP_DISP_2D, MAP_DISP_3D, MAP_DISP_SATELLITE
	}

	/**
	 * 地图状态变化的监听
	 */
	public interface LbsManagerListener {
		public void onIsCCPOnMapCenterChanged(boolean isCCPOnMapCenter);

		public void onMapLocationModeChanged(LocationMode locationMode);
	}

	public static synchronized BdLbsManagerAdapter getInstance() {
		if (mInstance == null) {
			mInstance = new BdLbsManagerAdapter();
		}
		return mInstance;
	}

	private BdLbsManagerAdapter() {
	}

	public BaiduMap getBaiduMap() {
		return mBaiduMap;
	}

	public void setBaiduMap(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void addLbsManagerListener(LbsManagerListener listener) {
		synchronized (mListeners) {
			// A listener added twice is kept once, so it hears each change once.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void removeLbsManagerListener(LbsManagerListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	private List<LbsManagerListener> copyListeners() {
		synchronized (mListeners) {
			return new ArrayList<LbsManagerListener>(mListeners);
		}
	}

	// /
	// / 定位模式、当前位置
	// /

	public LocationMode getCurrLocationMode() {
		return mCurrLocationMode;
	}

	public void setCurrLocationMode(LocationMode locationMode) {
		// Null and an unchanged mode are ignored, so listeners hear only real changes.
		if (locationMode == null || locationMode == mCurrLocationMode) {
			return;
		}
		mCurrLocationMode = locationMode;
		for (LbsManagerListener listener : copyListeners()) {
			listener.onMapLocationModeChanged(locationMode);
		}
	}

	public boolean isCCPOnMapCenter() {
		return mIsCCPOnMapCenter;
	}

	public void setIsCCPOnMapCenter(boolean isCCPOnMapCenter) {
		if (mIsCCPOnMapCenter == isCCPOnMapCenter) {
			return;
		}
		mIsCCPOnMapCenter = isCCPOnMapCenter;
		for (LbsManagerListener listener : copyListeners()) {
			listener.onIsCCPOnMapCenterChanged(isCCPOnMapCenter);
		}
	}

	/**
	 * 用户拖动了地图：当前位置不再在地图中心
	 */
	public void handleMapMovedStatus() {
		setIsCCPOnMapCenter(false);
	}

	// /
	// / 地图显示模式
	// /

	public void show2DMap(BaiduMap baiduMap) {
		if (baiduMap == null) {
			return;
		}
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// The 2D and satellite views are flat with overlook 0; only the 3D view tilts by
		// OVERLOOK_3D.
		setOverlook(baiduMap, 0);
	}

	public void show3DMap(BaiduMap baiduMap) {
		if (baiduMap == null) {
			return;
		}
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		setOverlook(baiduMap, OVERLOOK_3D);
	}

	public void showSatelliteMap(BaiduMap baiduMap) {
		if (baiduMap == null) {
			return;
		}
		baiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		setOverlook(baiduMap, 0);
	}

	private void setOverlook(BaiduMap baiduMap, float overlook) {
		MapStatus mapStatus = new MapStatus.Builder().overlook(overlook).build();
		baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	public void setTrafficEnabledFlag(BaiduMap baiduMap, boolean enabled) {
		if (baiduMap != null) {
			baiduMap.setTrafficEnabled(enabled);
		}
	}

	// /
	// / 地图移动
	// /

	/**
	 * 地图中心移动到当前位置(动画)，当前位置回到地图中心
	 */
	public void jumpCCPLocation(BaiduMap baiduMap, LatLng latLng) {
		// The current position is marked as centred, and listeners are notified if that flag
		// changes. On a null map or point the move itself is skipped, but the flag is still set.
		jumpMapLocation(baiduMap, latLng);
		setIsCCPOnMapCenter(true);
	}

	/**
	 * 地图中心移动到当前位置并放大zoomBy级(动画)
	 */
	public void jumpCCPLocation(BaiduMap baiduMap, LatLng latLng, float zoomBy) {
		jumpMapLocation(baiduMap, latLng, zoomBy);
		setIsCCPOnMapCenter(true);
	}

	/**
	 * 地图中心移动到指定位置(动画)
	 */
	public void jumpMapLocation(BaiduMap baiduMap, LatLng latLng) {
		if (baiduMap == null || latLng == null) {
			return;
		}
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}

	/**
	 * 地图中心移动到指定位置(无动画)
	 */
	public void jumpMapLocWithoutAnimation(BaiduMap baiduMap, LatLng latLng) {
		if (baiduMap == null || latLng == null) {
			return;
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}

	/**
	 * 显示POI：地图中心移动到POI并放大zoomBy级
	 */
	public void showPOILocation(BaiduMap baiduMap, LatLng latLng, float zoomBy) {
		jumpMapLocation(baiduMap, latLng, zoomBy);
		// A POI view moves the centre away from the current position, so the flag is cleared.
		setIsCCPOnMapCenter(false);
	}

	private void jumpMapLocation(BaiduMap baiduMap, LatLng latLng, float zoomBy) {
		if (baiduMap == null || latLng == null) {
			return;
		}
		MapStatus current = baiduMap.getMapStatus();
		// The zoom is relative: with the map at level 15 and zoomBy 2, the animation ends at level
		// 17 centred on latLng.
		MapStatus mapStatus = new MapStatus.Builder().target(latLng)
				.zoom(current.zoom + zoomBy).build();
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}

	// /
	// / 标记
	// /

	/**
	 * 重新显示收藏点标记(显示开关关闭时只删除)
	 * 
	 * @param isReloadFavorites true时从数据库重新读取收藏点
	 */
	public void resetFavoritedPoiMarkers(BaiduMap baiduMap, Context context, boolean isReloadFavorites) {
		MarkerManagerLogic markerManagerLogic = MarkerManagerLogic.getInstance();
		// Existing favorite markers are always removed first, so a closed switch or a null map
		// leaves none on screen.
		markerManagerLogic.removeTypeOfMarkers(UserMarkerType.MARKER_FAVORITED_POI);
		if (baiduMap == null || !new LbsDataAdapter(context).getFavoritedPoiSwitchFlag()) {
			return;
		}
		// The cached list is rebuilt on request or when none has been built yet. Otherwise the
		// last list is drawn again without a database read.
		if (isReloadFavorites || mFavoritePoiInfos == null) {
			mFavoritePoiInfos = new ArrayList<PoiInfoEx>();
			try {
				List<FavoriteAddrEntity> favorites = new FavoriteAddrDbAdapter(context).selectAllFavoriteAddrs();
				if (favorites != null) {
					for (FavoriteAddrEntity favorite : favorites) {
						mFavoritePoiInfos.add(new PoiInfoEx(favorite));
					}
				}
			} catch (Exception e) {
				// On a read error the list keeps whatever entries were added before the failure,
				// possibly none. Because it is no longer null, later calls reuse it until a reload
				// is requested.
				Log.e(LOG_TAG, "resetFavoritedPoiMarkers():" + e.getMessage());
			}
		}
		markerManagerLogic.addMarkers(baiduMap, mFavoritePoiInfos, UserMarkerType.MARKER_FAVORITED_POI, false);
	}

	/**
	 * 按显示开关重新显示我的车辆标记
	 */
	public void resetMyCarMarkers(Context context) {
		if (new LbsDataAdapter(context).getMyCarSwitchFlag()) {
			MyCarManagerLogic.getInstance().doAddMarkerOfCurMyCarInfoList();
		} else {
			MarkerManagerLogic.getInstance().removeTypeOfMarkers(UserMarkerType.MARKER_MY_CAR);
		}
	}

	/**
	 * 按显示开关重新显示全球眼标记，打开时同时按地图中心检索
	 */
	public void resetGlobalEyeMarkers(Context context) {
		if (new LbsDataAdapter(context).getGlobalEyesSwitchFlag()) {
			GlobalEyesInfoLogic.getInstance().doAddMarkerOfGlobalEyesList();
			// When the switch is on, the stored global-eye markers are redrawn and a fresh search
			// position is set from the current map centre.
			requestGlobalEyesByMapCenter();
		} else {
			MarkerManagerLogic.getInstance().removeTypeOfMarkers(UserMarkerType.MARKER_GLOBAL_EYE);
		}
	}

	// /
	// / 全球眼检索
	// /

	/**
	 * 按位置检索全球眼
	 */
	public void requestGlobalEyesByGeo(LatLng latLng) {
		if (latLng != null) {
			// A null point is ignored, so no search position is set.
			GlobalEyesInfoLogic.getInstance().setRequestMapCenterGeo(latLng);
		}
	}

	/**
	 * 按当前地图中心检索全球眼
	 */
	public void requestGlobalEyesByMapCenter() {
		// Without a stored map, because setBaiduMap has not been called, no search is started.
		if (mBaiduMap != null && mBaiduMap.getMapStatus() != null) {
			requestGlobalEyesByGeo(mBaiduMap.getMapStatus().target);
		}
	}

	public void clearRequestGeoOfGlobalEyes() {
		GlobalEyesInfoLogic.getInstance().clearRequestMapCenterGeo();
	}
}
