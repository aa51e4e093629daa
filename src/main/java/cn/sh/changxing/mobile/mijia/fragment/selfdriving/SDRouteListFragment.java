/*
 * Shows a paged list of self-driving routes fetched through GetRouteList, where pulling up at the
 * list's end loads the next page and a filter broadcast restarts from page one. onActivityCreated
 * builds the views and request objects, registers the filter receiver and sends the first request.
 * The success and failure callbacks append routes without duplicates, rebind the adapter and set
 * the footer labels. The fields mPageIndex, mIsRefreshing, mIsToButtom and mShowLoading are shared
 * by onRefresh, the callbacks and the receiver to track paging. The nearby-route callbacks convert
 * RecentlyRouteEntity items into RouteEntity and, when "is_to_mate" is set, open the first route
 * at once.
 */
package cn.sh.changxing.mobile.mijia.fragment.selfdriving;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDRouteListAdapter;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetNearbyRouteList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRecentlyRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RecentlyRouteEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SDRouteListFragment extends BaseFragment implements
		GetRouteList.OnGetRoutesListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener,
		GetNearbyRouteList.OnGetNearbyRoutesListener {

	private static MyLogger logger = MyLogger.getLogger(SDRouteListFragment.class.getSimpleName());
	private Bundle mExtraData;
	/**
	 * Read from the "is_to_mate" extra; when true, a successful nearby-route response opens its
	 * first route directly.
	 */
	private boolean mIsToMate;
	private PullToRefreshListView mListView;
	private RelativeLayout mLoadingLayout;
	private AnimationDrawable mAnimationDrawable;
	private ImageView mLoading;
	private RelativeLayout mNetworkAnomalyLayout; 
	/**
	 * One-based page number sent to the server; raised before a load-more request and lowered
	 * again when that page comes back empty or fails.
	 */
	private int mPageIndex = 1;
	private final int mPageSize = 10;
	private GetRouteList mGetRouteList;
	private GetNearbyRouteList mGetNearbyRouteList;
	private List<RouteEntity> mRouteEntityList;
	private SDRouteListAdapter mGetRouteListAdapter;
	/**
	 * Ids already in mRouteEntityList, so a route returned on two pages is listed once.
	 */
	private Set<String> mRouteIdSet;
	/**
	 * The three filter values are filled by RouteRequestReceiver; an empty value is left out of
	 * the request.
	 */
	private String mMinDay = "";
	private String mMaxDay = "";
	private String mDest = "";
	private RouteRequestReceiver mReceiver;
	/**
	 * True while a load-more request is in flight, so a second pull only completes the refresh
	 * instead of sending another request.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Set by setFooterView once the server has no more routes; pulls then send no request.
	 */
	private boolean mIsToButtom = false;
	/**
	 * True for first-page and filter loads, which show the full-screen loading view and, on
	 * failure, the network anomaly layout; false for load-more, whose failure only shows a toast.
	 */
	private boolean mShowLoading = true;
	private DialogLoading mProgressDialog;
	/**
	 * Whether the last request carried any filter, which lets the receiver reload when all filters
	 * are cleared.
	 */
	private boolean isFilted = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the child views are looked up later in initView through
		// getView().
		View view = inflater.inflate(R.layout.fragment_sd_route_list, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		logger.d("onActivityCreated...");
		// Extras may already have been stored by updateArguments before the activity was created.
		if(mExtraData != null) {
			mIsToMate = mExtraData.getBoolean("is_to_mate", false);
		}
		// initView must run first because it creates the receiver, the request objects and the
		// list that the next calls use.
		initView();
		registBroadCast();
		mShowLoading = true;
		startRouteList();
	}
		
	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration made in onActivityCreated.
		mActivity.unregisterReceiver(mReceiver);
	}
	
	private void initView() {
		View view = getView();
		mListView = (PullToRefreshListView)view.findViewById(R.id.routelist_listview);
		mLoadingLayout = (RelativeLayout)view.findViewById(R.id.routelist_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout)view.findViewById(R.id.routelist_newwork_anomaly_layout);
		mLoading = (ImageView)view.findViewById(R.id.common_loading_img);
		mLoading.setBackgroundResource(R.animator.loading);
		// The loading animation is the ImageView's background, which the resource makes an
		// AnimationDrawable.
		mAnimationDrawable = (AnimationDrawable)mLoading.getBackground();
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		// Only pulling up at the end triggers onRefresh, which is used to fetch the next page.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mRouteIdSet = new HashSet<String>();
		mRouteEntityList = new ArrayList<RouteEntity>();
		mGetRouteList = new GetRouteList();
		mGetRouteList.setReqResultListener(this);
		mGetNearbyRouteList = new GetNearbyRouteList();
		mGetNearbyRouteList.setReqResultListener(this);
		mReceiver = new RouteRequestReceiver();
	}

	/**
	 * Full-screen loading state: list and error layout hidden, animation running.
	 */
	private void startLoading() {
		mAnimationDrawable.start();
		mListView.setVisibility(View.GONE);
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The list is shown again, but the network anomaly layout is left as it is.
	 */
	private void stopLoading() {
		if (mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		mListView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
	}
	
	private void startRouteList() {
		if (mShowLoading) {
			startLoading();
		} 
		
		// Page size and page index are sent as strings.
		GetRouteListReqBodyEntity entity = new GetRouteListReqBodyEntity();
		entity.setPageSize(String.valueOf(mPageSize));
		entity.setPageIndex(String.valueOf(mPageIndex));
		
		// Reset on every request so it reflects only the filters sent this time.
		this.isFilted = false;
		if (StringUtils.isNotEmpty(mMinDay)) {
			entity.setRouteDurationMin(mMinDay);
			this.isFilted = true;
		}
		
		if (StringUtils.isNotEmpty(mMaxDay)) {
			entity.setRouteDurationMax(mMaxDay);
			this.isFilted = true;
		}
		
		if (StringUtils.isNotEmpty(mDest)) {
			entity.setDestination(mDest);
			this.isFilted = true;
		}
		
		logger.d("startGetData...mPageIndex：" + mPageIndex);
		mGetRouteList.startGetRouteList(entity);
	}

	private void registBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sh.cx.mijia.route.filter");
		mActivity.registerReceiver(mReceiver, filter);
	}

	/**
	 * Clears paging state so the next response starts a new list; dropping the adapter makes the
	 * next success create and bind a fresh one.
	 */
	private void resetRouteData() {
		mPageIndex = 1;
		mRouteIdSet = new HashSet<String>();
		mRouteEntityList = new ArrayList<RouteEntity>();
		mGetRouteListAdapter = null;
		mListView.setAdapter(null);
	}
	
	@Override
	public void onGetRouteListSuccess(GetRouteListResBodyEntity routeListEntity) {
		logger.d("onGetRouteListSuccess...");
		
		// The response can arrive after the fragment is detached, when mActivity and the views
		// must not be used.
		if (isAdded()) {
			stopLoading();
			mIsRefreshing = false;
			mListView.onRefreshComplete();
			// Empty page: on page 3 the index goes back to 2 and a "no more routes" toast shows;
			// on page 1 the "no route" toast shows; either way the footer switches to its
			// end-of-list labels.
			if (routeListEntity.getRouteList() == null || routeListEntity.getRouteList().size() == 0) {
				if (mPageIndex>1) 
					mPageIndex--;
				setFooterView(true);
				if(mPageIndex==1)
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.txt_no_route), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.txt_no_more_route), Toast.LENGTH_SHORT).show();
			} else {
				setFooterView(false);
				
				logger.d("total..." + routeListEntity.getTotal());
				for (int i = 0; i < routeListEntity.getRouteList().size(); i++) {
					RouteEntity e = routeListEntity.getRouteList().get(i);

					// Routes whose id is already listed are skipped.
					if (!mRouteIdSet.contains(e.getRouteId())) {
						mRouteIdSet.add(e.getRouteId());
						mRouteEntityList.add(e);
					}

					logger.d("routeId..." + e.getRouteId());
					logger.d("routeCoverId..." + e.getRouteCoverId());
					logger.d("routeName..." + e.getRouteName());
					logger.d("routeDuration..." + e.getRouteDuration());
					logger.d("routeNewFlag..." + e.getRouteNewFlag());
					logger.d("routeCommendFlag..." + e.getRouteCommendFlag());
					logger.d("routeMileage..." + e.getRouteMileage());
					logger.d("stickyFlg..." + e.getStickyFlg());
				}
				
				// Example: a total of 25 with pages of 10, 10 and 5 gives 25 listed routes, so the
				// footer switches to its end-of-list labels and later pulls send nothing.
				if (mRouteEntityList.size() == Integer.valueOf(routeListEntity.getTotal())) {
					setFooterView(true);
				}
				
				// The first success creates and binds the adapter; later ones hand the same
				// growing list to the existing adapter.
				if (mGetRouteListAdapter == null) {
					mGetRouteListAdapter = new SDRouteListAdapter(mActivity);
					mGetRouteListAdapter.upateListData(mRouteEntityList);
					mListView.setAdapter(mGetRouteListAdapter);
				} else {
					mGetRouteListAdapter.upateListData(mRouteEntityList);
				}
			} 
		}
	}
	
	@Override
	public void onGetRouteListFail(ResponseHead resHead) {
		if (isAdded()) {
			stopLoading();
			mIsRefreshing = false;
			mListView.onRefreshComplete();
			// Only a failed load-more rolls the page back; a failed first-page load keeps index 1.
			if (!mShowLoading && mPageIndex > 1)
				mPageIndex--;
			setFooterView(false);
			// A full-screen load failure shows the network anomaly layout; a load-more failure
			// shows the server's error message, or a default text when no response head exists.
			if (mShowLoading) {
				mListView.setVisibility(View.GONE);
				mLoadingLayout.setVisibility(View.GONE);
				mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
			} else {
				String strErr = "";
				if(resHead != null) {
					strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);	
				} else {
					strErr = mActivity.getResources().getString(
							R.string.txt_get_route_fail);
				}
				logger.d("onGetRouteListFail" + strErr);
				Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// list positions are offset by one by the pull-to-refresh header
		RouteEntity entity = mRouteEntityList.get(position - 1);
		// Opens the route's detail screen with its id and name.
		Intent intent = new Intent(mActivity, SDRouteActivity.class);
		intent.putExtra("ROUTEID", entity.getRouteId());
		intent.putExtra("ROUTENAME", entity.getRouteName());
		startActivity(intent);
	}

	@Override
	public void onGetNearbyRouteListSuccess(
			GetRecentlyRouteListResBodyEntity routeListEntity) {
		logger.d("onGetNearbyRouteListSuccess...");
		
		stopLoading();
		if (routeListEntity!=null && routeListEntity.getRouteList()!=null && routeListEntity.getRouteList().size()!=0) {
			// Replaces the current list contents with the converted nearby routes instead of
			// appending them.
			mRouteEntityList.clear();
			changeDataType(routeListEntity);
			
			// An existing adapter is reused, but it is always set on the list again.
			if(mGetRouteListAdapter == null) {
				mGetRouteListAdapter = new SDRouteListAdapter(mActivity);
			}
			mGetRouteListAdapter.upateListData(mRouteEntityList);
			mListView.setAdapter(mGetRouteListAdapter);

			if (mIsToMate) {
				// Opens the first nearby route and passes the "is_to_mate" flag on.
				RecentlyRouteEntity entity = routeListEntity.getRouteList().get(0);
				Intent intent = new Intent(mActivity, SDRouteActivity.class);
				intent.putExtra("ROUTEID", entity.getRouteId());
				intent.putExtra("ROUTENAME", entity.getRouteName());
				intent.putExtra("is_to_mate", mIsToMate);
				startActivity(intent);
			} 
		}
	}
	
	@Override
	public void onGetNearbyRouteListFail(ResponseHead resHead) {
		// Same failure display as onGetRouteListFail, without any page rollback.
		stopLoading();
		if (mShowLoading) {
			mListView.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.GONE);
			mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
		} else {
			String strErr = "";
			if(resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
			} else {
				strErr = getResources().getString(
						R.string.txt_get_nearby_route_fail);
			}
			logger.d("onGetNearbyRouteListFail:" + strErr);
			Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Copies each nearby route field by field into a RouteEntity and appends it to
	 * mRouteEntityList so the shared adapter can show it.
	 */
	private void changeDataType(GetRecentlyRouteListResBodyEntity routeListEntity) {
		for(RecentlyRouteEntity e : routeListEntity.getRouteList()) {
			RouteEntity entity = new RouteEntity();
			entity.setRouteId(e.getRouteId());
			entity.setRouteAdverId(e.getRouteAdverId());
			entity.setRouteCommendFlag(e.getRouteCommendFlag());
			entity.setRouteCoverId(e.getRouteCoverId());
			entity.setRouteDuration(e.getRouteDuration());
			entity.setRouteMileage(e.getRouteMileage());
			entity.setRouteName(e.getRouteName());
			entity.setRouteNewFlag(e.getRouteNewFlag());
			entity.setStickyFlg(e.getStickyFlg());
			
			mRouteEntityList.add(entity);
		}
	}
	
	@Override
	public void updateArguments(Bundle data) {
		// When the fragment is already added, the first page is reloaded with the loading screen;
		// otherwise onActivityCreated reads these extras.
		mExtraData = data;
		if(mExtraData != null) {
			mIsToMate = mExtraData.getBoolean("is_to_mate", false);
		}
		if(isAdded()) {
			mShowLoading = true;
			startRouteList();
		}
	}

	class RouteRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.sh.cx.mijia.route.filter".equals(action)) {
				mMinDay = intent.getStringExtra("FILTER_MIN_DAY");
				mMaxDay = intent.getStringExtra("FILTER_MAX_DAY");
				mDest = intent.getStringExtra("FILTER_DEST");
				
				// Reloads when any filter is set, or when the previous request was filtered so
				// that clearing every filter brings back the unfiltered list; all empty after an
				// unfiltered request does nothing.
				if (!(FileUtils.isTextEmpty(mDest) 
						&& FileUtils.isTextEmpty(mMinDay) 
						&& FileUtils.isTextEmpty(mMaxDay))
						|| isFilted) {
					// The reset comes first so the filtered results start at page one in an empty
					// list.
					resetRouteData();
					mShowLoading = true;
					startRouteList();
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Only the footer pull is handled; header pulls do nothing.
		if(refreshView.isFooterShown()) {
			if (!mIsRefreshing) {
			    if (!mIsToButtom) {
					mIsRefreshing = true;
					// The page is raised before the request; the callbacks lower it again on an
					// empty or failed response.
					mPageIndex++;
					mShowLoading = false;
					startRouteList();
			    } else {
					// At the end of the list the pull is closed at once.
					mListView.onRefreshComplete();
			    }
			} else {
				mListView.onRefreshComplete();
			}
		}
	}

	/**
	 * True sets every footer label to the end-of-list text and removes the spinner; false restores
	 * the pull, loading and release labels and the rotating drawable.
	 */
	private void setFooterView(boolean isToButtom) {
		if (isToButtom) {
			mIsToButtom = true;
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(mActivity.getResources().getString(R.string.is_to_bottom));
			endLabels.setRefreshingLabel(mActivity.getResources().getString(R.string.is_to_bottom));
			endLabels.setReleaseLabel(mActivity.getResources().getString(R.string.is_to_bottom));
			endLabels.setLoadingDrawable(null);
			mListView.setShowViewWhileRefreshing(false);
		} else {
			mIsToButtom = false;
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(mActivity.getResources().getString(R.string.pull_to_refresh));
			endLabels.setRefreshingLabel(mActivity.getResources().getString(R.string.loading));
			endLabels.setReleaseLabel(mActivity.getResources().getString(R.string.release_to_refresh));
			endLabels.setLoadingDrawable(mActivity.getResources().getDrawable(R.drawable.default_ptr_rotate));
		}
	}
}
