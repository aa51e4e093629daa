/*
 * Shows the detail of one self-driving route in a pull-to-refresh list and lets a logged-in user
 * favourite or share it. onActivityCreated reads the route id, wires the views and the four
 * request objects to this fragment as their listener, then getData starts the requests. Each
 * request reports back through a success or fail callback here, and those callbacks switch between
 * the loading, list and network-error layouts, fill the adapter and set the collect button icon.
 * The collect button and the favourite callbacks share the mRouteCollected flag: onClick flips it
 * before sending, and onRouteFavouriteSuccess reads it to pick the icon and message.
 */
package cn.sh.changxing.mobile.mijia.fragment.selfdriving;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.share.ChannelSelectActivity;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDRouteDetailAdapter;
import cn.sh.changxing.mobile.mijia.cloud.mine.GetMineCollectList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteDetail;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.RouteFavourite;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.UploadRouteLog;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteFavouriteResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteFavouriteReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteTipEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ScenicEntity;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//自助游路线显示Fragment
public class SDRouteDetailFragment extends BaseFragment implements
		GetRouteDetail.OnGetRouteDetailListener, View.OnClickListener,
		GetMineCollectList.OnGetMineCollectListListener,
		RouteFavourite.OnRouteFavouriteListener,
		UploadRouteLog.OnUploadRouteLogListListener {
	/**
	 * One logger shared by all instances, tagged with the simple class name.
	 */
	private static MyLogger logger = MyLogger.getLogger(SDRouteDetailFragment.class.getSimpleName());
	private PullToRefreshListView mListView;
	private SDRouteDetailAdapter mDetailAdapter;
	private GetRouteDetail mGetRouteDetail;
	private RelativeLayout mListLayout;

	// 只有登录状态的用户才能收藏路线
	private GetMineCollectList mCollectList;
	/**
	 * Both buttons are bound to this fragment's onClick, which tells them apart by view id.
	 */
	private Button mCollectButton, mShareButton;
	/**
	 * Set true either when the user's collect list contains mRouteId or when the user taps
	 * collect; onClick toggles it before the favourite request returns.
	 */
	private boolean mRouteCollected = false;
	private UploadRouteLog mUploadLog;
	private  RouteFavourite mRouteFavourite;
	private String mRouteId;
	/**
	 * Flag values sent in RouteFavouriteReqBodyEntity: FAVOURITE adds the route, CANCEL_FAVOURITE
	 * removes it.
	 */
	private final String FAVOURITE = "1";
	private final String CANCEL_FAVOURITE = "2";
	private String mCoverId;

	/**
	 * mScenicIdSet records which scenic ids are already in mScenicEntityList, so the list keeps
	 * one entry per id across all detail responses.
	 */
	private Set<String> mScenicIdSet;
	private List<ScenicEntity> mScenicEntityList;
	
	/**
	 * 加载中
	 */
	private RelativeLayout mLoadingLayout;
	private RelativeLayout mNetworkAnomalyLayout;
	private ImageView mLoading;
	private AnimationDrawable mAnimationDrawable;
	/**
	 * Last successful detail response; it stays null until onGetRouteDetailSuccess runs, and the
	 * share button passes it on as is.
	 */
	private GetRouteDetailResBodyEntity routeDetail;
	
	//判断是否显示加载中动画
	private boolean mShowLoading = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sd_route_detail,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The route id comes from the fragment arguments under the key "ROUTEID"; getArguments()
		// must be set by whoever creates this fragment.
		mRouteId = getArguments().getString("ROUTEID");
		logger.d("onActivityCreated-----mRouteId:" + mRouteId);
		// initView must run before getData, because getData uses the request objects and layouts
		// that initView creates.
		initView();
		mShowLoading = true;
		getData();
	}

	private void initView() {
		View view = getView();
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.route_detail_listview);
		// Only pulling up from the bottom of the list is enabled; setFooterView then sets the
		// labels for that end.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mCollectButton = (Button) view
				.findViewById(R.id.route_detail_collect_button);
		mShareButton = (Button) view.findViewById(R.id.route_detail_share_button);
		
		mListLayout = (RelativeLayout) view
				.findViewById(R.id.route_detail_layout);
		
		mLoadingLayout = (RelativeLayout) view.findViewById(R.id.routedetail_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout) view.findViewById(R.id.routedetail_newwork_anomaly_layout);
		
		mLoading = (ImageView) view.findViewById(R.id.common_loading_img);
		// The loading image's background is set from R.animator.loading and then cast to
		// AnimationDrawable, so that resource must inflate to a frame animation or the cast fails.
		mLoading.setBackgroundResource(R.animator.loading);
		mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
		

		// Each request object gets this fragment as its result listener here, before any request
		// is started.
		mGetRouteDetail = new GetRouteDetail();
		mGetRouteDetail.setReqResultListener(this);
		mCollectList = new GetMineCollectList(mActivity);
		mCollectList.setReqResultListener(this);
		mUploadLog = new UploadRouteLog(mActivity);
		mUploadLog.setReqResultListener(this);
		mRouteFavourite = new RouteFavourite();
		mRouteFavourite.setReqResultListener(this);
		mCollectButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mScenicIdSet = new HashSet<String>();
		mScenicEntityList = new ArrayList<ScenicEntity>();

		setFooterView();

	}

	private void getData() {
		// Shows the loading layout and starts the animation only while mShowLoading is true.
		if(mShowLoading){
			startLoading();
		}
		// The collect list and the route log upload only run for a logged-in user; when logged
		// out, mRouteCollected stays false and the button keeps the icon from the layout.
		if (CXApplication.isLogin()) {
			mCollectList.startGetMineCollectList();
			uploadRouteLog(mRouteId);
		}
		// The route detail is requested whether or not the user is logged in.
		mGetRouteDetail.startGetRouteDetail(mRouteId);
	}
	/**
	 * The upload runs on its own new thread, one per getData call while logged in. Volley still
	 * delivers its result callbacks on the main thread, where onUploadRouteLogListFail shows a
	 * Toast.
	 */
	private void uploadRouteLog(final String routeId){
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				mUploadLog.startUploadRouteLog(routeId);
			}
		}).start();
	}

	@Override
	public void onGetRouteDetailSuccess(
			GetRouteDetailResBodyEntity routeDetailEntity) {
		logger.d("onGetRouteDetailSuccess....");
		
		// Hides the loading layout and shows the list before the data is bound.
		stopLoading();
		
		routeDetail = routeDetailEntity;

		logger.d("----------------------------get route detail start-----------------------------------");
		logger.d("RouteId:" + routeDetailEntity.getRouteId());
		logger.d("routeSummary:" + routeDetailEntity.getRouteSummary());
		logger.d("routeDuration:" + routeDetailEntity.getRouteDuration());
		logger.d("routeMileage:" + routeDetailEntity.getRouteMileage());

		// De-duplicates scenic spots by id: a response with ids A, B, A adds A and B once each,
		// and a later response with B, C adds only C.
		for (int i = 0; i < routeDetailEntity.getScenicList().size(); i++) {
			ScenicEntity se = routeDetailEntity.getScenicList().get(i);
			if (!mScenicIdSet.contains(se.getScenicId())) {
				mScenicIdSet.add(se.getScenicId());
				mScenicEntityList.add(se);
			}
			logger.d(i + "---scenicId:" + se.getScenicId());
			logger.d(i + "---scenicName:" + se.getScenicName());
			logger.d(i + "---scenicSummary:" + se.getScenicSummary());
			logger.d(i + "---scenicLocation:" + se.getScenicLocation().getLat()
					+ "-----" + se.getScenicLocation().getLon());
		}
		for (int i = 0; i < routeDetailEntity.getRouteTipList().size(); i++) {
			RouteTipEntity te = routeDetailEntity.getRouteTipList().get(i);
			logger.d(i + "---routeTip:" + te.getRouteTip());
		}

		logger.d("----------------------------get route detail end-----------------------------------");
		// mRouteId is replaced by the id the server returns, so later favourite requests and
		// collect-list checks use that value.
		mRouteId = routeDetailEntity.getRouteId();
		mCoverId = routeDetailEntity.getRouteFaceImg();
		// The adapter is built only on the first success, with that first response and cover
		// image; later successes only pass it the merged scenic list.
		if (mDetailAdapter == null) {
			mDetailAdapter = new SDRouteDetailAdapter(mActivity,routeDetailEntity,mCoverId);
		}
		mDetailAdapter.upateListData(mScenicEntityList);
		mListView.setAdapter(mDetailAdapter);
		
		

	}

	@Override
	public void onGetRouteDetailFail(ResponseHead resHead) {
		stopLoading();
		
		// While mShowLoading is true, a failure swaps the whole screen to the network-error
		// layout; otherwise the list stays and a Toast shows either the server's message or a
		// default text.
		if(mShowLoading){
			mListLayout.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.GONE);
			mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
		}else{
			String strErr;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
			} else {
				strErr = mActivity.getResources()
						.getString(R.string.txt_get_route_detail_fail);
			}
			logger.d("onGetRouteDetailFail" + strErr);
			Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Public holder that groups an image drawable, its id, its scenic entity and two position
	 * numbers.
	 */
	public class RouteDetailImageInfo {
		public Drawable drawable;
		public String imagId;
		public ScenicEntity entity;
		public int index;
		public int row;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.route_detail_collect_button:
			// The flag is flipped before the request is sent, so onRouteFavouriteSuccess sees the
			// new state: collected becomes uncollected and sends "2", uncollected becomes
			// collected and sends "1".
			if (mRouteCollected) {
				mRouteCollected = false;
				RouteFavouriteReqBodyEntity reqEntity = new RouteFavouriteReqBodyEntity();
				reqEntity.setRouteId(mRouteId);
				reqEntity.setFlg(CANCEL_FAVOURITE);
				mRouteFavourite.start(reqEntity);
			} else {
				mRouteCollected = true;
				RouteFavouriteReqBodyEntity reqEntity = new RouteFavouriteReqBodyEntity();
				reqEntity.setRouteId(mRouteId);
				reqEntity.setFlg(FAVOURITE);
				mRouteFavourite.start(reqEntity);
			}
			break;
		case R.id.route_detail_share_button:{
			Intent intent = new Intent(mActivity,ChannelSelectActivity.class);
			Bundle data = new Bundle();
			data.putInt("share_type", 2);
			// share_type 2 and the detail entity go to ChannelSelectActivity; if the detail has
			// not loaded yet, routeDetail is null here.
			data.putSerializable("share_info", routeDetail);
			intent.putExtras(data);
			startActivity(intent);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Hides both the list and the network-error layout so only the loading layout is visible.
	 */
	private void startLoading() {
		mAnimationDrawable.start();
		mListLayout.setVisibility(View.GONE);
		
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The animation is stopped only if running, and the network-error layout is left as it is for
	 * onGetRouteDetailFail to handle.
	 */
	private void stopLoading() {
		if (mAnimationDrawable.isRunning()) {
			mAnimationDrawable.stop();
		}
		
		mListLayout.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void onGetMineCollectListSuccess(
			GetRouteFavouriteResBodyEntity routeListEntity) {
		logger.d("onGetMineCollectListSuccess...");
		// A null body or a null route list leaves both the flag and the button icon unchanged.
		if (routeListEntity == null || routeListEntity.getRouteList() == null) {
			return;
		}
		for (RouteEntity e : routeListEntity.getRouteList()) {
			// Compares ids in this order so that a null id in a list entry does not throw; the
			// loop stops at the first match.
			if (mRouteId.equals(e.getRouteId())) {
				mRouteCollected = true;
				break;
			}
		}
		// A match sets the flag to true, but no entry ever sets it back to false, so the icon
		// shows the collected state if the flag was true before this call.
		if (mRouteCollected) {
			mCollectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sd_route_detail_collect_yes, 0, 0);
		} else {
			mCollectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sd_route_detail_collect, 0, 0);
		}
	}

	@Override
	public void onGetMineCollectListFail(ResponseHead resHead) {
		String strErr;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		} else {
			strErr = mActivity.getResources().getString(
					R.string.txt_get_mine_route_fail);
		}
		logger.d("onGetMineCollectListFail：" + strErr);
		Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRouteFavouriteSuccess() {
		logger.d("onRouteFavouriteSuccess...");
		// Reads the flag that onClick already flipped to choose the icon and the success message
		// for add or cancel.
		if (mRouteCollected) {
			mCollectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sd_route_detail_collect_yes, 0, 0);
			String strErr = mActivity.getResources().getString(
					R.string.txt_collect_route_sucess);
			Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
		} else {
			mCollectButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sd_route_detail_collect, 0, 0);
			String strErr = mActivity.getResources().getString(
					R.string.txt_collect_route_cancel_sucess);
			Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onRouteFavouriteFail(ResponseHead resHead) {
		// onRouteFavouriteFail only shows a message and leaves mRouteCollected as onClick set it.
		String strErr;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		} else {
			strErr = mActivity.getResources().getString(
					R.string.txt_collect_route_fail);
		}
		logger.d("onRouteFavouriteFail：" + strErr);
		Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onUploadRouteLogListSuccess() {
		logger.d("onUploadRouteLogListSuccess...");

	}

	@Override
	public void onUploadRouteLogListFail(ResponseHead resHead) {
		String strErr;
		// Same message choice as the other fail callbacks: the server's error text when a response
		// head exists, else a fixed string.
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		} else {
			strErr = mActivity.getResources().getString(
					R.string.txt_upload_route_log_fail);
		}
		logger.d("onUploadRouteLogListFail:" + strErr);
		Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 设置listview的footerview文字
	 */
	private void setFooterView() {
		// The proxy for the end side only (false, true), so the labels apply to the pull-up footer
		// and the header is unchanged.
		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel(mActivity.getResources().getString(R.string.is_to_bottom));
		endLabels.setRefreshingLabel(mActivity.getResources().getString(R.string.is_to_bottom));
		endLabels.setReleaseLabel(mActivity.getResources().getString(R.string.is_to_bottom));
		// No loading image is shown, and with setShowViewWhileRefreshing(false) the footer only
		// shows the same text at each pull stage.
		endLabels.setLoadingDrawable(null);
		mListView.setShowViewWhileRefreshing(false);
	}

}
