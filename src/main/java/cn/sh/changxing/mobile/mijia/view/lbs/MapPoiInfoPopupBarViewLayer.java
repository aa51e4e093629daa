/*
 * Shows one POI in a popup bar over the Baidu map: its name, its distance from the current
 * location, its address, and a four-item menu grid. searchPoiInfo chooses a lookup path from the
 * POI's type. A preliminary geo point gets a reverse geocode. A preliminary map POI gets a nearby
 * name search and then a detail search. Any other type moves the map, adds a marker, and
 * reverse-geocodes only when its address is empty. The async listeners write their results into
 * the shared mPopupPoiInfoEx and post to mGetPoiHandler, which refreshes the views and menu.
 * initComponent must run first, because it looks up the views and creates the adapters.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.share.ChannelSelectActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.mobile.mijia.preference.adapter.LbsDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.DistanceFormatStringUtils;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.MapPoiMenuGridViewAdapter;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * Implements the view-layer lifecycle (initComponent, appearSelf, hideSelf, dispose) and handles
 * clicks on its own menu grid.
 */
public class MapPoiInfoPopupBarViewLayer extends LinearLayout implements IOperViewLayer,
		AdapterView.OnItemClickListener {

	private Context mContext;
	private LbsActivity mActivity;
	private TextView mTxtPoiName;
	private TextView mTxtPoiDistance;
	private TextView mTxtPoiAddress;
	private GridView mMapMenuGridView;
	private MapPoiMenuGridViewAdapter mMapPoiMenuGridViewAdapter;
	/**
	 * POI on display; the search listeners overwrite its fields in place, and the menu actions and
	 * the handler read it.
	 */
	private PoiInfoEx mPopupPoiInfoEx;
	private String mMsgSearchingPopupPoiInfoStr;
	/**
	 * Opened in getControlObject, then closed and set to null by dispose.
	 */
	FavoriteAddrDbAdapter mFavoriteAddrDbAdapter;
	private LbsDataAdapter mLbsDataAdapter;
	// =======================================================
	private PoiSearch mPoiSearch = null;
	private GeoCoder mGeoCoder = null;
	private BdLbsManagerAdapter mBdLbsManagerAdapter = null;
	private PoiNearbySearchOption mPoiNearbySearchOption = null;
	private GetPoiSearchResult mGetPoiSearchResult = new GetPoiSearchResult();
	private GetGeoCoderResult mGetGeoCoderResult = new GetGeoCoderResult();
	/**
	 * The handler treats all three codes identically; the code only records which path posted the
	 * message.
	 */
	private final int SEARCH_POI_CODE = 1;
	private final int SEARCH_GEO_CODE = 2;
	private final int SHOW_POI_INFO = 3;

	public MapPoiInfoPopupBarViewLayer(Context context) {
		super(context);
		mContext = context;
	}

	public MapPoiInfoPopupBarViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MapPoiInfoPopupBarViewLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 设置拦截触屏事件
	 * 
	 */
	private void setInterceptTouchEvent(View view) {
		// Returning true marks every touch event on the view as handled, so the event does not go
		// on to the view's parents.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * 获取组件对象
	 * 
	 */
	private void getControlObject() {
		// The cast requires the layer to live inside an LbsActivity; any other context throws
		// ClassCastException here.
		mActivity = (LbsActivity) mContext;
		mTxtPoiName = (TextView) findViewById(R.id.txt_map_poi_info_popup_bar_poi_name);
		mTxtPoiDistance = (TextView) findViewById(R.id.txt_map_poi_info_popup_bar_poi_distance);
		mTxtPoiAddress = (TextView) findViewById(R.id.txt_map_poi_info_popup_bar_poi_address);
		mMapMenuGridView = (GridView) findViewById(R.id.gv_lbs_map_poi_menu);
		mMsgSearchingPopupPoiInfoStr = mContext.getString(R.string.lbs_msg_searching_popup_poi_info);
		mFavoriteAddrDbAdapter = new FavoriteAddrDbAdapter(mContext);
		mBdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();
		mLbsDataAdapter = new LbsDataAdapter(mContext);
	}

	/**
	 * 设置组件对象
	 * 
	 */
	private void setControlObject() {
		// Only the layer itself gets the consuming listener; the child GridView is dispatched
		// touches first, so menu clicks still work.
		setInterceptTouchEvent(this);
		mMapPoiMenuGridViewAdapter = new MapPoiMenuGridViewAdapter(mContext);
		mMapMenuGridView.setAdapter(mMapPoiMenuGridViewAdapter);
		mMapMenuGridView.setOnItemClickListener(this);
	}

	/**
	 * 获取从当前位置到指定POI的距离字符串
	 * 
	 * @param poiInfoEx
	 *            指定的POI
	 * @return 距离字符串，当前位置或POI为空时返回null
	 */
	private String getDistStrToCCP(PoiInfoEx poiInfoEx) {
		// Uses the straight-line distance in meters from DistanceUtil, truncated to int and
		// prefixed with a space, e.g. 1234.7 m is formatted from 1234. When there is no location
		// fix, the result is null and callers leave the distance text untouched.
		String distStr = null;
		BDLocation currLocation = CXApplication.getInstance().getCurrentLocation();
		if (null != currLocation && null != poiInfoEx) {
			LatLng currLatLng = new LatLng(currLocation.getLatitude(), currLocation.getLongitude());
			double dist = DistanceUtil.getDistance(currLatLng, poiInfoEx.location);
			distStr = " " + DistanceFormatStringUtils.formatDistance((int) dist);
		}
		return distStr;
	}

	@Override
	public void initComponent() {
		getControlObject();
		setControlObject();
	}

	@Override
	public boolean isHiding() {
		// INVISIBLE counts as hiding as well as GONE.
		return getVisibility() != View.VISIBLE;
	}

	@Override
	public void appearSelf() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSelf() {
		try {
			// Acts only when visible, so calling it again while hidden does nothing.
			if (!isHiding()) {
				setVisibility(GONE);
				// Releases the Baidu search objects; the next searchPoiInfo creates new ones.
				if (null != mGeoCoder) {
					mGeoCoder.destroy();
					mGeoCoder = null;
				}
				if (null != mPoiSearch) {
					mPoiSearch.destroy();
					mPoiSearch = null;
				}

				// Cleared text ensures the next POI never briefly shows the previous one's data.
				mTxtPoiName.setText("");
				mTxtPoiDistance.setText("");
				mTxtPoiAddress.setText("");

				MarkerManagerLogic markerManagerLogic = MarkerManagerLogic.getInstance();
				markerManagerLogic.removeTypeOfMarkers(UserMarkerType.MARKER_MAP_POI);
				// Favourite markers are removed only when the favourite-POI switch is off;
				// otherwise they stay on the map.
				if (!mLbsDataAdapter.getFavoritedPoiSwitchFlag()) {
					markerManagerLogic.removeTypeOfMarkers(UserMarkerType.MARKER_FAVORITED_POI);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void dispose() {
		// 释放数据库资源
		if (mFavoriteAddrDbAdapter != null) {
			mFavoriteAddrDbAdapter.dbClose();
			mFavoriteAddrDbAdapter = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the grid's menu order: 0 around-POI search, 1 share, 2 favourite
		// toggle, 3 navigation; any other position does nothing.
		switch (position) {
		case 0:
			try {
				Bundle bundle = new Bundle();
				// The around-POI fragment receives the current POI as a Parcelable under the key
				// "PoiInfoEx".
				bundle.putParcelable("PoiInfoEx", this.mPopupPoiInfoEx);
				mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI,
						LbsActivity.UIFragmentType.TYPE_AROUND_POI.toString(), bundle, true);
			} catch (Exception ex) {
				System.err.println("Exception:" + ex.getMessage());
				ex.printStackTrace();
			}
			break;
		case 1:
			try {
				Intent intent = new Intent(mActivity, ChannelSelectActivity.class);
				Bundle data = new Bundle();
				// Share type 1 with the POI attached as a Serializable under "share_info" for the
				// channel selection screen.
				data.putInt("share_type", 1);
				data.putSerializable("share_info", mPopupPoiInfoEx);
				intent.putExtras(data);
				mActivity.invokeActivity(intent);
			} catch (Exception ex) {
				System.err.println("Exception:" + ex.getMessage());
				ex.printStackTrace();
			}
			break;
		case 2:
			try {
				// Favouriting needs a logged-in user; otherwise this opens the login flow and
				// returns without touching the database.
				if (!CXApplication.isLogin()) {
					CXApplication.goToLogin();
					return;
				}
				// Toggles membership: an existing favourite is deleted, a new one is inserted.
				// Both branches update the adapter's flag, and the grid is redrawn afterwards.
				if (mFavoriteAddrDbAdapter.checkPoiIsFavorited(mPopupPoiInfoEx)) {
					mFavoriteAddrDbAdapter.deleteFavoriteAddr(new FavoriteAddrEntity(mPopupPoiInfoEx));
					this.mMapPoiMenuGridViewAdapter.setIsFavoritedPoiValue(false);
					Toast.makeText(mActivity, R.string.lbs_map_around_poi_unfavorite_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					mFavoriteAddrDbAdapter.insertFavoriteAddr(new FavoriteAddrEntity(mPopupPoiInfoEx));
					this.mMapPoiMenuGridViewAdapter.setIsFavoritedPoiValue(true);
					Toast.makeText(mActivity, R.string.lbs_map_around_poi_favorite_success, Toast.LENGTH_SHORT)
							.show();
				}
				this.mMapPoiMenuGridViewAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
				System.err.println("Exception:" + ex.getMessage());
				ex.printStackTrace();
			}
			break;
		case 3:
			try {
				// Navigation starts from the current fix, copying its accuracy radius, direction
				// and coordinates into a MyLocationData.
				BDLocation location = CXApplication.getInstance().getCurrentLocation();
				if (null != location) {
					MyLocationData mMyLocationData = new MyLocationData.Builder().accuracy(location.getRadius())// 设置定位数据的精度信息，单位：米
							.direction(location.getDirection())
							.latitude(location.getLatitude())
							.longitude(location.getLongitude())
							.build();// 构造定位数据对象
					BdNaviManagerAdapter bdNaviManagerAdapter = BdNaviManagerAdapter.getInstance();
					bdNaviManagerAdapter.launchDefaultNavigator(mActivity, mMyLocationData, mPopupPoiInfoEx);
				} else {
					// Without a fix, the layer only shows a long toast and does not launch
					// navigation.
					String message = mContext
							.getString(R.string.lbs_msg_map_launch_navigator_failed_because_of_locating_not_finished);
					Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				System.err.println("Exception:" + ex.getMessage());
				ex.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 搜索地理位置POI信息
	 * 
	 * @param poiInfoEx
	 */
	public void searchPoiInfo(PoiInfoEx poiInfoEx) {
		try {
			// Stored before any search starts, because every listener and the handler read this
			// field.
			this.mPopupPoiInfoEx = poiInfoEx;
			// ======================重新初始化获取poi和地址的对象=================
			if (null != mGeoCoder) {
				// Detaching the old listeners means a late result from the previous search cannot
				// overwrite the newly stored POI.
				mGeoCoder.setOnGetGeoCodeResultListener(null);
				mGeoCoder = null;
			}
			if (null != mPoiSearch) {
				mPoiSearch.setOnGetPoiSearchResultListener(null);
				mPoiSearch = null;
			}
			// ======================重新初始化获取poi和地址的对象=================
			mGeoCoder = GeoCoder.newInstance();
			mGeoCoder.setOnGetGeoCodeResultListener(mGetGeoCoderResult);
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(mGetPoiSearchResult);
			// For both preliminary types, favouriting (menu item 2) is disabled and the address
			// shows the searching message until the handler receives a result.
			if (poiInfoEx.getPoiInfoExType() == PoiInfoEx.PoiInfoExType.POI_INFO_TYPE_PRELIMINARY_OF_GEO) {
				// 设定不是收藏点
				this.mMapPoiMenuGridViewAdapter.setIsFavoritedPoiValue(false);
				this.mMapPoiMenuGridViewAdapter.setMenuEnabled(2, false);
				this.mMapPoiMenuGridViewAdapter.notifyDataSetChanged();
				// =======================================================
				mTxtPoiName.setText(mPopupPoiInfoEx.name);
				String distStr = getDistStrToCCP(mPopupPoiInfoEx);
				if (null != distStr) {
					mTxtPoiDistance.setText(distStr);
				}
				mTxtPoiAddress.setText(this.mMsgSearchingPopupPoiInfoStr);
				// =======================================================
				// 根据经纬度反向地理编码，获取地址和名称
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poiInfoEx.location));
			} else if (poiInfoEx.getPoiInfoExType() == PoiInfoEx.PoiInfoExType.POI_INFO_TYPE_PRELIMINARY_OF_MAP_POI) {
				// 设定不是收藏点
				this.mMapPoiMenuGridViewAdapter.setIsFavoritedPoiValue(false);
				this.mMapPoiMenuGridViewAdapter.setMenuEnabled(2, false);
				this.mMapPoiMenuGridViewAdapter.notifyDataSetChanged();
				// =======================================================
				mTxtPoiName.setText(mPopupPoiInfoEx.name);
				String distStr = getDistStrToCCP(mPopupPoiInfoEx);
				if (null != distStr) {
					mTxtPoiDistance.setText(distStr);
				}
				mTxtPoiAddress.setText(this.mMsgSearchingPopupPoiInfoStr);
				// =======================================================
				// 根据POI的名称和坐标，在该坐标点附近搜索同名的POI，以获取POI的ID，然后获取POI的详情
				mPoiNearbySearchOption = new PoiNearbySearchOption();
				mPoiNearbySearchOption.keyword(poiInfoEx.name);
				mPoiNearbySearchOption.location(poiInfoEx.location);
				mPoiNearbySearchOption.pageCapacity(1);
				mPoiNearbySearchOption.radius(10); // 设置周边搜索的范围
				mPoiSearch.searchNearby(mPoiNearbySearchOption);
				// =======================================================
			} else {
				// =======================================================
				BaiduMap baiduMap = mActivity.getMapViewFragment().getBaiduMap();
				// Both the animated and the non-animated jump are called with the same location.
				mBdLbsManagerAdapter.jumpMapLocation(baiduMap, poiInfoEx.location);
				mBdLbsManagerAdapter.jumpMapLocWithoutAnimation(baiduMap, poiInfoEx.location);
				// Favourited-type POIs get no marker here; other POIs get a favourite or plain
				// map-POI marker depending on the database check.
				if (poiInfoEx.getPoiInfoExType() != PoiInfoEx.PoiInfoExType.POI_INFO_TYPE_FAVORITED) {
					boolean isFavorited = mFavoriteAddrDbAdapter.checkPoiIsFavorited(poiInfoEx);
					// =======================================================
					MarkerManagerLogic markerManagerLogic = MarkerManagerLogic.getInstance();
					if (!isFavorited) {
						markerManagerLogic.addMarker(baiduMap, poiInfoEx, UserMarkerType.MARKER_MAP_POI, true);
					} else {
						markerManagerLogic.addMarker(baiduMap, poiInfoEx, UserMarkerType.MARKER_FAVORITED_POI, true);
					}
				}
				// =======================================================
				if (FileUtils.isTextEmpty(poiInfoEx.address)) {
					// 检验POI位置的地址是否为空，如果为空，则需要获取地址
					// =======================================================
					Log.d("TTT", "POI地址为空，从百度sdk中获取地址开始");
					mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poiInfoEx.location));
				} else {
					Log.d("TTT", "POI地址为：" + poiInfoEx.address);
					// With the address already known, a SHOW_POI_INFO message refreshes the
					// display through the same handler path the searches use.
					Message msg = mGetPoiHandler.obtainMessage();
					msg.what = SHOW_POI_INFO;
					mGetPoiHandler.sendMessage(msg);
				}
			}
		} catch (Exception ex) {
			System.err.println("Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the view, so view
	 * updates run there instead of in the search callbacks.
	 */
	private Handler mGetPoiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCH_POI_CODE:
			case SEARCH_GEO_CODE:
			case SHOW_POI_INFO:
				// =======================================================
				boolean isFavorited = mFavoriteAddrDbAdapter.checkPoiIsFavorited(mPopupPoiInfoEx);
				mMapPoiMenuGridViewAdapter.setIsFavoritedPoiValue(isFavorited);
				// Re-enables the favourite item that the preliminary paths disabled.
				mMapPoiMenuGridViewAdapter.setMenuEnabled(2, true);
				mMapPoiMenuGridViewAdapter.notifyDataSetChanged();
				// =======================================================
				mTxtPoiName.setText(mPopupPoiInfoEx.name);
				String distStr = getDistStrToCCP(mPopupPoiInfoEx);
				if (null != distStr) {
					mTxtPoiDistance.setText(distStr);
				}
				// Sets the address without a null or empty check.
				mTxtPoiAddress.setText(mPopupPoiInfoEx.address);
				break;
			}
		}
	};

	/**
	 * Chains two searches: onGetPoiResult issues searchPoiDetail, and onGetPoiDetailResult fills
	 * in the POI and posts to the handler.
	 */
	private class GetPoiSearchResult implements OnGetPoiSearchResultListener {

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			try {
				// On a detail error nothing is posted, so the address view keeps the searching
				// message.
				if (result.error != SearchResult.ERRORNO.NO_ERROR) {
					Log.d(getClass().getSimpleName(), "Poi Detail not found");
				} else {
					Log.d(getClass().getSimpleName(), "Poi Detail:" + result.getAddress());
					Message msg = mGetPoiHandler.obtainMessage();
					msg.what = SEARCH_POI_CODE;
					// The detail result replaces the POI's address, name, location and uid before
					// the message is sent.
					mPopupPoiInfoEx.address = result.getAddress();
					mPopupPoiInfoEx.name = result.getName();
					mPopupPoiInfoEx.location = result.getLocation();
					mPopupPoiInfoEx.uid = result.getUid();
					mGetPoiHandler.sendMessage(msg);
				}
			} catch (Exception ex) {
				System.err.println("Exception:" + ex.getMessage());
				ex.printStackTrace();
			}
		}

		@Override
		public void onGetPoiResult(PoiResult result) {
			try {
				// =======================================================
				// 地址转GPS位置时，检索Poi出错，或者是返回系统或者网络错误码
				if (null == result || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					Log.d(getClass().getSimpleName(), "Poi not found");
				} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					Log.d(getClass().getSimpleName(), "Poi:" + result.toString());
					// pageCapacity was 1, so the first entry is the only candidate for the detail
					// search.
					mPoiSearch.searchPoiDetail(new PoiDetailSearchOption().poiUid(result.getAllPoi().get(0).uid));
				}
				// =======================================================
			} catch (Exception ex) {
				System.err.println("Exception:" + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	private class GetGeoCoderResult implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			try {
				// =======================================================
				// 地址转GPS位置时，检索Poi出错，或者是返回系统或者网络错误码
				if (null == result || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Log.d(getClass().getSimpleName(), "GeoCode result not found");
				} else {
					Log.d(getClass().getSimpleName(), "GEO lat to address:" + result.getAddress());
					ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
					// The name is built as district + street + street number. For example, "D",
					// "S" and "9" give "DS9"; a null part is appended as "null".
					mPopupPoiInfoEx.name = new StringBuilder(String.valueOf(addressComponent.district)).append(
							addressComponent.street).append(addressComponent.streetNumber).toString();
					mPopupPoiInfoEx.address = result.getAddress();
					Message msg = mGetPoiHandler.obtainMessage();
					msg.what = SEARCH_GEO_CODE;
					mGetPoiHandler.sendMessage(msg);
				}
				// =======================================================
			} catch (Exception ex) {
				System.err.println("Exception:" + ex.getMessage());
				ex.printStackTrace();
			}
		}

	}
}
