/*
 * Shows the comments posted on one route as a list that loads further pages when pulled up at its
 * end, and lets the user open a comment or post a new one. onActivityCreated reads the route id
 * and an optional opinion id, builds the views, registers a broadcast receiver and asks
 * GetRouteOpinionList for the first page. Results come back through the listener callbacks, which
 * merge entries into mEntityList with duplicates skipped, advance the mTimeStamp cursor and set
 * the footer state. Broadcasts either reload the list from its start or fetch one clicked comment
 * again through GetRouteOpinionItem. The flag fields are shared between the request starters and
 * these callbacks.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteOpinionDetailActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteReleaseOpinionActivity;
import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDRouteOpinionListAdapter;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteOpinionItem;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteOpinionList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionItemReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionEntity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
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

/**
 *  自驾游 评论列表
 */
public class SDRouteOpinionListFragment  extends BaseFragment implements GetRouteOpinionList.OnGetRouteOpinionListListener,GetRouteOpinionItem.OnGetRouteOpinionItemListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener{
	private static MyLogger logger = MyLogger.getLogger(SDRouteOpinionListFragment.class.getSimpleName());
	
	/**
	 * Request objects whose results come back to this fragment through the listener methods it
	 * implements.
	 */
	private GetRouteOpinionList mGetOpinionList;
	private GetRouteOpinionItem mGetOpinionItem;
	
	private View mEmptyLay;                   //无数据界面
	private TextView mNoDataView;             //无数据提示信息
	private PullToRefreshListView mListView;  //列表控件
	private SDRouteOpinionListAdapter mAdapter; //适配器
	private RelativeLayout mLoadingLayout,mNetworkAnomalyLayout; //加载中界面；网络异常界面
	private ImageView mLoading;
	private AnimationDrawable mAnimationDrawable;
	
	/**
	 * Opinion ids already held in mEntityList, used to skip an entry that arrives again in a later
	 * page.
	 */
	private Set<String> mOpinionIdSet;         //评论id集合
	/**
	 * Backing list handed to the adapter; its indices are the positions used by item clicks and by
	 * the refresh broadcast.
	 */
	private List<OpinionEntity> mEntityList;   //所有评论集合
	private String mRouteId;                   //线路Id
	/**
	 * When set, the page holding this opinion scrolls the list to it.
	 */
	private String mOpinionID;
	private OpinionBroadcastReceiver mReceiver;
	private ImageButton mReleaseButton;

	private LoginDataAdapter mLoginAdapter;
	
	/**
	 * Index into mEntityList of the comment opened in the detail screen, or -1 for none.
	 */
	private int mClickItemPosition=-1;               //当前点击item位置 
	private final int mPageSize = 10;
	/**
	 * Paging cursor: the empty string asks for the first page, and after each non-empty page it
	 * holds the publish time of that page's last entry.
	 */
	private String mTimeStamp = "";                 //最后评论发表时间
	/**
	 * True while a load-more request is pending, so a second pull does not start another request.
	 */
	private boolean mIsRefreshing = false;          //是否重新刷新
	/**
	 * True once an empty page came back or the total was reached; further pulls then finish at
	 * once.
	 */
	private boolean mIsToButtom = false;            //是否滑到列表底部
	/**
	 * True selects the full-screen loading and network-error layouts; false keeps the list on
	 * screen and reports failures as toasts.
	 */
	private boolean mShowLoading = true;
	/**
	 * Set by the release-success broadcast so the next successful response replaces the list
	 * instead of appending to it.
	 */
	private boolean isNeedClearOldData = false; //刷新的时候是否需要清空原来的数据
	
	private DialogLoading mProgressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sd_route_opinion, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// The arguments bundle must be present; a missing key leaves the id null.
		mRouteId  = bundle.getString( "ROUTEID");
		mOpinionID = bundle.getString("OPINIONID"); 
		logger.i("onActivityCreated--mRouteId:"+mRouteId);
		initView();
		// Must run after initView, which creates mReceiver.
		registBroadcast();
		mShowLoading = true;
		startGetData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		logger.i("SDRouteOpinionListFragment  onResume--");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(mReceiver != null){
			// Undoes the registration made in onActivityCreated.
			mActivity.unregisterReceiver(mReceiver);
		}
	}
	
	private void initView(){
		View view = getView();
		mLoginAdapter = new LoginDataAdapter(mActivity);
		mNoDataView = (TextView) view.findViewById(R.id.txt_common_content_is_null);
		mNoDataView.setText(mActivity.getResources().getString(R.string.opinion_is_null));
		mEmptyLay = view.findViewById(R.id.opinion_list_is_null);
		mListView = (PullToRefreshListView) view.findViewById(R.id.route_opinion_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		// Only pulling from the end is enabled, so the gesture loads the next page and never
		// reloads from the top.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		mLoadingLayout = (RelativeLayout) view.findViewById(R.id.route_opinion_loading_layout);
		mNetworkAnomalyLayout = (RelativeLayout) view.findViewById(R.id.route_opinion_newwork_anomaly_layout);
		mLoading = (ImageView) view.findViewById(R.id.common_loading_img);
		mLoading.setBackgroundResource(R.animator.loading);
		// The background is cast to AnimationDrawable, so the loading resource has to be an
		// animation list.
		mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
		
		mReceiver = new OpinionBroadcastReceiver();
		
		mGetOpinionList = new GetRouteOpinionList();
		mGetOpinionList.setReqResultListener(this);
		
		mGetOpinionItem = new GetRouteOpinionItem();
		mGetOpinionItem.setReqResultListener(this);
		
		mOpinionIdSet = new HashSet<String>();
		mEntityList = new ArrayList<OpinionEntity>();
		
		mReleaseButton = (ImageButton) view.findViewById(R.id.release_comment_button);
		mReleaseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Signed-out users are sent to sign-in; signed-in users open the release screen
				// for this route.
				if (!CXApplication.isLogin()) { // 没有登录
					Intent intent = new Intent(mActivity, SignInActivity.class);
					startActivity(intent);
				} else { // 已登录
					Intent intent = new Intent(mActivity, SDRouteReleaseOpinionActivity.class);
					intent.putExtra("ROUTEID", mRouteId);
					startActivity(intent);
				}
			}
		});
	}
	
	
	private void registBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sh.changxing.mijia.release.opinion.success");
		filter.addAction("cn.sh.changxing.mijia.refresh.opinion.item");
		mActivity.registerReceiver(mReceiver, filter);
	}
	
	/**
	 * The cursor is not touched here; the release broadcast clears it before reloading.
	 */
	private void resetViewData(){
		mClickItemPosition = -1;
		mOpinionIdSet.clear();
		mEntityList.clear();
	}
	
	/**
	 * Requests one page after mTimeStamp, adding the account id only when a user is logged in.
	 */
	public void startGetData(){
		if(mShowLoading){
			startLoading();
		}
		GetRouteOpinionListReqBodyEntity reqEntity = new GetRouteOpinionListReqBodyEntity();
		reqEntity.setRouteId(mRouteId);
		reqEntity.setPageSize(String.valueOf(mPageSize));
		reqEntity.setTimeStamp(mTimeStamp);
		if(CXApplication.isLogin()){
			reqEntity.setAccountId(mLoginAdapter.getAccountKey());
		}
		mGetOpinionList.startGetRouteOpinion(false,reqEntity);
	}
	
	@Override
	public void onGetRouteOpinionListSuccess(
			GetRouteOpinionListResBodyEntity routeOpinionListEntity) {
		logger.d("onGetRouteOpinionListSuccess....");
		stopLoading();
		// Clearing waits for a successful response, so the old list stays visible while reloading,
		// and after a failure the flag is kept for the next success.
		if(isNeedClearOldData){
			resetViewData();
			isNeedClearOldData = false;
		}
		mIsRefreshing = false;
		mListView.onRefreshComplete();
		// An empty or missing page means nothing is left; the empty layout appears only when no
		// comments are held at all.
		if(routeOpinionListEntity.getOpinionList() == null || routeOpinionListEntity.getOpinionList().size() == 0){
			if(mEntityList.size() == 0){
				mEmptyLay.setVisibility(View.VISIBLE);
				mReleaseButton.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			}else{
				mEmptyLay.setVisibility(View.GONE);
				mReleaseButton.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
			}
			setFooterView(true);
			return;
		}
		
		// A non-empty page puts the footer back into its load-more state.
		setFooterView(false);
		
		
		logger.d("onGetRouteOpinionListSuccess....total:"+routeOpinionListEntity.getTotal());
		int turnIndex = -1;
		// Example: if the last entry of this page was published at T, the next pull sends T as the
		// time stamp.
		mTimeStamp = ((OpinionEntity) routeOpinionListEntity.getOpinionList().get(routeOpinionListEntity.getOpinionList().size()-1)).getPublishTime();
		logger.d("--------------------------get opinion list start-------------------------------------");
		for(int i=0;i<routeOpinionListEntity.getOpinionList().size();i++){
			OpinionEntity oe = (OpinionEntity) routeOpinionListEntity.getOpinionList().get(i);
			if(!mOpinionIdSet.contains(oe.getOpinionId())){
				mOpinionIdSet.add(oe.getOpinionId());
				mEntityList.add(oe);
			}
			// The index recorded is the entry's position within this page.
			if(StringUtils.isNotEmpty(mOpinionID) && mOpinionID.equals(oe.getOpinionId())){
				turnIndex = i;
			}
			logger.d(i+"----routeId:"+oe.getRouteId());
			logger.d(i+"----opinionId:"+oe.getOpinionId());
			logger.d(i+"----user id:"+oe.getUser().getUserId()+"---user name"+oe.getUser().getUserId());
			logger.d(i+"----publishTime:"+oe.getPublishTime());
			logger.d(i+"----opinionInfo:"+oe.getOpinionInfo());
			logger.d(i+"----location---lat:"+oe.getLocation().getLat()+"-----lon:"+oe.getLocation().getLon());
			logger.d(i+"----praiseCount:"+oe.getPraiseCount());
			logger.d(i+"----commendCount:"+oe.getCommendCount());
		}
		
		// Total arrives as a string and is parsed here. Example: total "25" with pages of 10, 10
		// and 5 gives 25 held entries after the third page, which marks the bottom.
		if (mEntityList.size() == Integer.valueOf(routeOpinionListEntity.getTotal())) {
			setFooterView(true);
		}
		logger.d("--------------------------get opinion list end-------------------------------------");
		
		// The adapter is created once over mEntityList; later pages only call updateData.
		if(mAdapter == null){
			mAdapter = new SDRouteOpinionListAdapter(mActivity,mEntityList);
			mListView.setAdapter(mAdapter);
		}
		mAdapter.updateData(mEntityList);
		if(turnIndex != -1){
			mListView.getRefreshableView().setSelection(turnIndex);
		}

	}

	@Override
	public void onGetRouteOpinionListFail(ResponseHead resHead) {
		stopLoading();
		mIsRefreshing = false;
		mListView.onRefreshComplete();
		// On the initial load the list is replaced by the network-error layout, undoing the
		// visibility set by stopLoading; on later loads the list stays and a toast shows the
		// server message or a default text.
		if(mShowLoading){
			mListView.setVisibility(View.GONE);
			mReleaseButton.setVisibility(View.VISIBLE);
			mLoadingLayout.setVisibility(View.GONE);
			mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
		}else{
			String strErr;
			if (resHead != null) {
				strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
			} else {
				strErr = mActivity.getResources().getString(R.string.txt_get_opinion_fail);
			}
			logger.d("onGetRouteOpinionListFail:"+strErr);
			Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions from the list view are one higher than indices in mEntityList, so position 3
		// opens mEntityList.get(2).
		logger.i("onItemClick..."+mEntityList.get(position-1).getOpinionInfo());
		mClickItemPosition = position-1;
		OpinionEntity opinionEntity = mEntityList.get(position-1);
		Intent intent = new Intent(mActivity, SDRouteOpinionDetailActivity.class);
		intent.putExtra("OPINION_ENTITY", opinionEntity);
		// The detail screen sends this index back as OPINION_POSITION in the refresh broadcast.
		intent.putExtra("OPINION_POSITION", position-1);
		startActivity(intent);
	}
	
	/**
	 * Hides the list, release button and error layout behind the loading layout.
	 */
	private void startLoading(){
		mAnimationDrawable.start();
		mListView.setVisibility(View.GONE);
		mReleaseButton.setVisibility(View.GONE);
		mNetworkAnomalyLayout.setVisibility(View.GONE);
		mLoadingLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Makes the list visible again; the callbacks then switch to the empty or error layout when
	 * needed.
	 */
	private void stopLoading(){
		if(mAnimationDrawable.isRunning()){
			mAnimationDrawable.stop();
		}
		mListView.setVisibility(View.VISIBLE);
		mReleaseButton.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onGetRouteOpinionItemSuccess(OpinionEntity routeOpinionItemEntity) {
		if(routeOpinionItemEntity != null){
			// Replaces the entry at the index taken from the refresh broadcast with the fresh
			// copy.
			mEntityList.set(mClickItemPosition, routeOpinionItemEntity);
			mAdapter.updateData(mEntityList);
		}
	}

	@Override
	public void onGetRouteOpinionItemFail(ResponseHead resHead) {
		String strErr;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		} else {
			strErr = mActivity.getResources().getString(R.string.txt_get_opinion_item_fail);
		}
		logger.d("onGetRouteOpinionItemFail:"+strErr);
		Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Only pulls at the footer act; each pull either starts a request or is finished at once
		// so the spinner does not stay.
		if(refreshView.isFooterShown()){
			if(!mIsRefreshing){
				if(!mIsToButtom){
					mIsRefreshing = true;
					// Later loads report errors as toasts instead of hiding the list.
					mShowLoading = false;
					startGetData();
				}else{
					mListView.onRefreshComplete();
				}
			}else{
				mListView.onRefreshComplete();
			}
		}
		
	}
	
	/**
	 * true sets every footer label to the bottom-reached text and removes its drawable; false
	 * restores the pull, loading and release labels and the rotating drawable.
	 */
	private void setFooterView(boolean isToButtom){
		if(isToButtom){
			mIsToButtom = true;
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(mActivity.getResources().getString(R.string.is_to_bottom)); 
			endLabels.setRefreshingLabel(mActivity.getResources().getString(R.string.is_to_bottom)); 
			endLabels.setReleaseLabel(mActivity.getResources().getString(R.string.is_to_bottom));
			endLabels.setLoadingDrawable(null);
			mListView.setShowViewWhileRefreshing(false);
		}else{
			mIsToButtom = false;
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
			endLabels.setPullLabel(mActivity.getResources().getString(R.string.pull_to_refresh)); 
			endLabels.setRefreshingLabel(mActivity.getResources().getString(R.string.loading)); 
			endLabels.setReleaseLabel(mActivity.getResources().getString(R.string.release_to_refresh));
			endLabels.setLoadingDrawable(mActivity.getResources().getDrawable(R.drawable.default_ptr_rotate));
		}
	}

	/**
	 * Handles the release-success and item-refresh broadcasts registered in registBroadcast.
	 */
	private class OpinionBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("cn.sh.changxing.mijia.release.opinion.success".equals(action)){
				// A new comment reloads from the first page: old data is dropped on success, the
				// cursor is reset and no loading overlay is shown.
				isNeedClearOldData = true;
				mTimeStamp = "";
				mShowLoading = false;
				startGetData();
			}else if("cn.sh.changxing.mijia.refresh.opinion.item".equals(action)){
				//刷新当前点击评论item
				mClickItemPosition = intent.getIntExtra("OPINION_POSITION", -1);
				// -1 means the broadcast carried no position; otherwise the comment's current data
				// is requested and applied in onGetRouteOpinionItemSuccess.
				if(mClickItemPosition != -1){
					GetRouteOpinionItemReqBodyEntity reqEntity = new GetRouteOpinionItemReqBodyEntity();
					reqEntity.setOpinionId(mEntityList.get(mClickItemPosition).getOpinionId());
					if(CXApplication.isLogin()){
						reqEntity.setAccountId(mLoginAdapter.getAccountKey());
					}
					mGetOpinionItem.startGetRouteOpinionItem(reqEntity);
				}
			}
		}
		
	}
	

}
