/*
 * Requests a walking route between two POIs from the "startPoint" and "destPoint" arguments and
 * draws it on the map owned by the activity's map fragment. onActivityCreated calls
 * getControlObjects, which reads both points, builds plan nodes from each point's city and
 * address, and starts the search. The result listener draws the first route as an overlay that
 * takes over marker clicks. onDestroy removes the overlay, gives marker clicks back to
 * MarkerManagerLogic's listener and destroys the search object.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

public class PedestrianNaviFragment extends FragmentEx {

	private final String TAG = getClass().getSimpleName();

	private LbsActivity mActivity;

	private PoiInfoEx mStartPoint;
	private PoiInfoEx mDestPoint;

	private BaiduMap mBaiduMap;

	// 路径规划模块
	private RoutePlanSearch mRoutePlanSearch = null;

	private WalkingRouteOverlay mWalkingRouteOverlay = null;

	/**
	 * Only walking results are handled; any error other than NO_ERROR draws nothing.
	 */
	private OnGetRoutePlanResultListener mOnGetRoutePlanResultListener = new OnGetRoutePlanResultListener() {
		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult walkingResult) {
			Log.i(TAG,"");

			if (walkingResult.error == SearchResult.ERRORNO.NO_ERROR) {
				walkingResult.getRouteLines();
				WalkingRouteOverlay walkingRouteOverlay = new WalkingRouteOverlay(mBaiduMap);
				// Kept so onDestroy can remove the overlay and restore the marker listener.
				mWalkingRouteOverlay = walkingRouteOverlay;
				// 标记点击交由路线覆盖物处理
				mBaiduMap.setOnMarkerClickListener(walkingRouteOverlay);
				// Only the first returned route line is drawn.
				walkingRouteOverlay.setData((WalkingRouteLine) walkingResult.getRouteLines().get(0));
				walkingRouteOverlay.addToMap();
				// Fits the map view around the drawn route.
				walkingRouteOverlay.zoomToSpan();
			}
		}

		@Override
		public void onGetTransitRouteResult(
				TransitRouteResult transitRouteResult) {
		}

		@Override
		public void onGetDrivingRouteResult(
				DrivingRouteResult drivingRouteResult) {
		}
	};


	private void getControlObjects() {
		Log.i(TAG, "getControlObjects");

		this.mActivity = (LbsActivity) getActivity();

		this.mBaiduMap = this.mActivity.getMapViewFragment().getBaiduMap();

		Bundle bundle = this.getArguments();
		// Requires arguments carrying both serialized points; their city and address fields feed
		// the plan nodes.
		this.mStartPoint = (PoiInfoEx)bundle.getSerializable("startPoint");
		this.mDestPoint = (PoiInfoEx)bundle.getSerializable("destPoint");

		this.mRoutePlanSearch = RoutePlanSearch.newInstance();

		PlanNode stNode = PlanNode.withCityNameAndPlaceName(
                mStartPoint.city, mStartPoint.address);

        PlanNode enNode = PlanNode.withCityNameAndPlaceName(mDestPoint.city, mDestPoint.address);
        WalkingRoutePlanOption walkingRoutePlanOption = new WalkingRoutePlanOption();
        walkingRoutePlanOption.from(stNode);
        walkingRoutePlanOption.to(enNode);
        this.mRoutePlanSearch.walkingSearch(walkingRoutePlanOption);
		this.mRoutePlanSearch.setOnGetRoutePlanResultListener(this.mOnGetRoutePlanResultListener);
	}

	private void setControlObjects() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_lbs_pedestrian_navi, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.getControlObjects();
		this.setControlObjects();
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
		// Runs only if a route was drawn; the overlay had replaced the map's marker click
		// listener, so the one from MarkerManagerLogic is set back.
		if (mWalkingRouteOverlay != null) {
			mWalkingRouteOverlay.removeFromMap();
			mBaiduMap.setOnMarkerClickListener(MarkerManagerLogic.getInstance().getOnMarkerClickListener());
			mWalkingRouteOverlay = null;
		}
		// Releases the route search and clears the field.
		if (mRoutePlanSearch != null) {
			mRoutePlanSearch.destroy();
			mRoutePlanSearch = null;
		}
		super.onDestroy();
	}

	@Override
	protected void updateArguments(Bundle arguments) {

	}
}
