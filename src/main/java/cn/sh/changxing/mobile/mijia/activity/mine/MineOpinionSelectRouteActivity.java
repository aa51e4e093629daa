/*
 * Lets the user pick a route from three sources: a paged "recent" list, a "nearby" list fetched
 * once for the current location, and a keyword search panel. onCreate wires the views and creates
 * the three request objects, with this activity as their result listener. switchSelectView resets
 * the active tab's list and adapter and then starts a request. Each success or fail callback
 * closes the loading dialog and merges results into the matching adapter, or shows a toast. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy finishes the activity
 * once a route has been chosen elsewhere.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.adapter.mine.MineOpinionNearbyRouteAdapter;
import cn.sh.changxing.mobile.mijia.adapter.mine.MineOpinionRcentlyRouteAdapter;
import cn.sh.changxing.mobile.mijia.adapter.mine.MineOpinionSearchRouteAdapter;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetNearbyRouteList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRecentlyRouteList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetSearchRouteListByKey;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetNearbyRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRecentlyRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetSearchRouteListByKeyReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RecentlyRouteEntity;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.navisdk.util.common.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MineOpinionSelectRouteActivity extends BaseActivity implements
		GetRecentlyRouteList.OnGetRecentlyRoutesListener,GetNearbyRouteList.OnGetNearbyRoutesListener,View.OnClickListener,AbsListView.OnScrollListener, GetSearchRouteListByKey.OnGetSearchRouteListByKeyListener, TextView.OnEditorActionListener{
	private static MyLogger logger = MyLogger.getLogger(MineOpinionSelectRouteActivity.class.getSimpleName());

	private ImageButton mBackButton;
	private TextView mRecentlyTv;
	private TextView mNearbyTv;
	private ListView mRecentlyListView;
	private ListView mNearbyListView;
	/**
	 * Recent routes accumulated across pages; switchSelectView replaces it with a new list on each
	 * tab switch.
	 */
	private List<RecentlyRouteEntity> mRecentlyList;
	/**
	 * Route ids already in mRecentlyList, used to drop duplicates when successive pages overlap.
	 */
	private Set<String> mRecentlySet;
	/**
	 * Nearby routes for the current load; it is only appended to, with no duplicate check.
	 */
	private List<RecentlyRouteEntity> mNearBbyList;
	
	private GetRecentlyRouteList mGetRecentlyRouteList;
	private GetNearbyRouteList mGetNearbyRouteList;
	
	private DialogLoading mProgressDialog;
	
	private MineOpinionRcentlyRouteAdapter mRecentlyAdapter;
	private MineOpinionNearbyRouteAdapter mNearbyAdapter;
	private MineOpinionSearchRouteAdapter mSearchAdapter;
	
	private RelativeLayout mSelectLayout;
	private RelativeLayout mSearchLayout;
	private TextView mCancelButton;
	private ImageButton mSearchButton;
	private ImageButton mDeleteButton;
	private EditText mSearchEt;
	private ListView mSearchListView;
	private GetSearchRouteListByKey mGetRouteListByKey;
	
	private GetRouteOpinionListResBodyEntity mOpinionList;
	private SelectedRouteReceiver mReceiver;
	
	/**
	 * Page size sent with each recent-route request; mPageIndex starts at 1 and grows by one each
	 * time the list is scrolled to its end.
	 */
	private final int mPageSize = 10;
	private int mPageIndex = 1;
	/**
	 * Latch set while the recent list sits at its last item, so a single arrival at the bottom
	 * triggers at most one page request.
	 */
	private boolean mIsFoot = false;
	/**
	 * Item count at which the last page request was started; a request is made only when the list
	 * has grown past it.
	 */
	private int mFootRefreshedIndex = 0;
	/**
	 * Route id from the launching intent, passed to every adapter; getStringExtra yields null if
	 * the extra is absent.
	 */
	private String mSelectedRouteId = "";
	private boolean mCurrentTab = true; //true：最近， false：附近
	
	
	
	//广播接收者，路线选择完成后关闭本页面
		class SelectedRouteReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only this action finishes the page; it must match the action added to the filter
				// in registBroadCast.
				if ("cn.sh.cx.mijia.mine.selected.route.finish".equals(action)) { 
					MineOpinionSelectRouteActivity.this.finish();
				}
			}
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_opinion_select_route);
		Intent intent = this.getIntent();
		if (intent != null) {
			// The intent extra overwrites the empty default, so mSelectedRouteId can be null from
			// here on.
			mSelectedRouteId = intent.getStringExtra("SELECTED_ROUTEID");
		}
		// getControlObject must run first: setControlObject, registBroadCast and initView all use
		// the views, request objects and receiver it creates.
		getControlObject();
		setControlObject();
		registBroadCast();
		initView();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered; the two calls must stay paired or
		// unregisterReceiver throws.
		unregisterReceiver(mReceiver);
	}
	

	//获取到所有的控件
	private void getControlObject() {
		mSelectLayout = (RelativeLayout)findViewById(R.id.mine_select_route_layout);
		mBackButton = (ImageButton)findViewById(R.id.mine_select_route_tilte_back);
		mSearchButton = (ImageButton)findViewById(R.id.mine_select_route_search);
		mDeleteButton = (ImageButton)findViewById(R.id.mine_search_route_title_input_delete);
		mRecentlyTv = (TextView)findViewById(R.id.mine_route_recently);
		mNearbyTv = (TextView)findViewById(R.id.mine_route_nearby);
		mRecentlyListView = (ListView)findViewById(R.id.mine_recently_route_list);
		mNearbyListView = (ListView)findViewById(R.id.mine_nearby_route_list);
		mSearchLayout = (RelativeLayout)findViewById(R.id.mine_search_route_layout);
		mCancelButton = (TextView)findViewById(R.id.mine_search_route_tilte_cancel);
		mSearchEt = (EditText)findViewById(R.id.mine_search_route_title_key);
		mSearchListView = (ListView)findViewById(R.id.mine_search_route_list);
		// Each request object reports back to this activity through the listener interfaces it
		// implements.
		mGetRecentlyRouteList = new GetRecentlyRouteList();
		mGetRecentlyRouteList.setReqResultListener(this);
		mGetNearbyRouteList = new GetNearbyRouteList();
		mGetNearbyRouteList.setReqResultListener(this);
		mGetRouteListByKey = new GetSearchRouteListByKey();
		mGetRouteListByKey.setReqResultListener(this);
		mReceiver = new SelectedRouteReceiver();
	}

	private void setControlObject() {
		mRecentlyTv.setOnClickListener(this);
		mNearbyTv.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		// Only the recent list gets the scroll listener, so only that tab pages; nearby and search
		// results load once.
		mRecentlyListView.setOnScrollListener(this);
		// Search starts from the keyboard's send action, not from a button.
		mSearchEt.setOnEditorActionListener(this);
	}

	/**
	 * Starts on the recent tab with the search panel hidden; switchSelectView then issues the
	 * first request.
	 */
	private void initView() {
		mSelectLayout.setVisibility(View.VISIBLE);
		mSearchLayout.setVisibility(View.GONE);
		mCurrentTab = true;
		switchSelectView();
	}

	private void registBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sh.cx.mijia.mine.selected.route.finish");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Rebuilds the chosen tab from scratch on every call, even when that tab is already showing,
	 * so earlier results are discarded and reloaded.
	 */
	private void switchSelectView() {
		if (mCurrentTab == true) {
			mRecentlyTv.setTextColor(this.getResources().getColor(R.color.sd_mate_item_btn_text_color));
			mNearbyTv.setTextColor(this.getResources().getColor(R.color.black));
			mRecentlyListView.setVisibility(View.VISIBLE);
			mNearbyListView.setVisibility(View.GONE);
			// The set is replaced together with the list so the duplicate check matches only what
			// this list holds.
			this.mRecentlyList = new ArrayList<RecentlyRouteEntity>();
			this.mRecentlySet = new HashSet<String>();
			mRecentlyAdapter = new MineOpinionRcentlyRouteAdapter(MineOpinionSelectRouteActivity.this);
			mRecentlyListView.setAdapter(mRecentlyAdapter);
			mRecentlyAdapter.updateList(mSelectedRouteId,mRecentlyList);
			// mFootRefreshedIndex is reset here too, so scrolling to the end of the new list loads
			// the next page.
			mFootRefreshedIndex = 0;
			mPageIndex = 1;
			startGetRecentlyData();
		} else {
			mRecentlyTv.setTextColor(this.getResources().getColor(R.color.black));
			mNearbyTv.setTextColor(this.getResources().getColor(R.color.sd_mate_item_btn_text_color));
			mRecentlyListView.setVisibility(View.GONE);
			mNearbyListView.setVisibility(View.VISIBLE);
			// The nearby path has no page index or foot tracking, since its request carries only a
			// position.
			this.mNearBbyList = new ArrayList<RecentlyRouteEntity>();
			mNearbyAdapter = new MineOpinionNearbyRouteAdapter(MineOpinionSelectRouteActivity.this);
			mNearbyListView.setAdapter(mNearbyAdapter);
			mNearbyAdapter.updateList(mSelectedRouteId,mNearBbyList);
			startGetNearbyData();
		}
		
	}

	/**
	 * The page index and size are sent as strings; the page index is the current value of
	 * mPageIndex, 1 after a tab reset.
	 */
	private void startGetRecentlyData() {
		showLoadDialog();
		GetRouteListReqBodyEntity reqEntity = new GetRouteListReqBodyEntity();
		reqEntity.setPageSize(String.valueOf(mPageSize));
		reqEntity.setPageIndex(String.valueOf(mPageIndex));
		mGetRecentlyRouteList.startGetRecentlyRouteList(reqEntity);
	}
	
	private void startGetNearbyData() {
		showLoadDialog();
		GetNearbyRouteListReqBodyEntity reqEntity = new GetNearbyRouteListReqBodyEntity();
		Location location = new Location();
		// The latitude, longitude and address are read from the application's current location at
		// the moment of the request.
		location.setLat(String.valueOf(CXApplication.getInstance().getCurrentLocation().getLatitude()));
		location.setLon(String.valueOf(CXApplication.getInstance().getCurrentLocation().getLongitude()));
		location.setAddress(CXApplication.getInstance().getCurrentLocation().getAddrStr());
		reqEntity.setPosition(location);
		// This request object's start method is named startGetRecentlyRouteList, but it is the one
		// whose results come back through onGetNearbyRouteListSuccess or onGetNearbyRouteListFail.
		mGetNearbyRouteList.startGetRecentlyRouteList(reqEntity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_select_route_tilte_back:
			finish();
			break;
		case R.id.mine_select_route_search:
			// Only swaps the visible panels; no search request is made until the user sends a
			// keyword.
			mSelectLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.mine_route_recently:
			mCurrentTab = true;
			switchSelectView();
			break;
		case R.id.mine_route_nearby:
			mCurrentTab = false;
			switchSelectView();
			break;
		case R.id.mine_search_route_tilte_cancel:
			mSelectLayout.setVisibility(View.VISIBLE);
			mSearchLayout.setVisibility(View.GONE);
			// Leaving search reloads the last chosen tab from page 1, because switchSelectView
			// resets its list and adapter.
			switchSelectView();
			break;
		case R.id.mine_search_route_title_input_delete:
			mSearchEt.setText("");
			break;

		default:
			break;
		}
	}
	

	@Override
	public void onGetRecentlyRouteListSuccess(
			GetRecentlyRouteListResBodyEntity routeListEntity) {

		logger.i("onGetRecentlyRouteListSuccess...");
		dismissLoadDialog();
		// An empty or missing page leaves the list as it is; mPageIndex was already advanced, and
		// the foot check stops repeat requests because the item count does not grow.
		if (routeListEntity == null || routeListEntity.getRouteList() == null
				|| routeListEntity.getRouteList().size() == 0) {
			return;
		}
		
		for (RecentlyRouteEntity e : routeListEntity.getRouteList()) {
			// Routes whose id is already held are skipped, so an overlapping page adds only its
			// new entries.
			if (mRecentlySet.contains(e.getRouteId())) {
				continue;
			}
			mRecentlySet.add(e.getRouteId());
			mRecentlyList.add(e);
		}
		

		// The adapter gets the whole accumulated list, not just this page.
		mRecentlyAdapter.updateList(mSelectedRouteId,mRecentlyList);
		
	}

	@Override
	public void onGetRecentlyRouteListFail(ResponseHead resHead) {
		dismissLoadDialog();
		String strErr = null;
		if (resHead != null) {
			// A response head gives a server error message; with no head a fixed recent-route
			// failure string is shown instead.
			strErr = ErrorMessageUtil.getErrorMsg(
					this, resHead);
		}else{
			strErr = this.getResources().getString(R.string.txt_get_recently_route_fail);
		}
		
		logger.i("onGetRecentlyRouteListFail:" + strErr);
		Toast.makeText(MineOpinionSelectRouteActivity.this, strErr, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		logger.i("firstVisibleItem:" + firstVisibleItem + "----visibleItemCount:"+ visibleItemCount +"----totalItemCount:"+ totalItemCount);
		// Not at the bottom, or an empty list: clear the latch so the next arrival at the end
		// counts again.
		if (totalItemCount == 0 || (firstVisibleItem + visibleItemCount) != totalItemCount) {
			mIsFoot = false;
			return;
		}
		
		if ( !mIsFoot) {
			mIsFoot = true;
			// Example with 10 items per page: page 1 gives totalItemCount 10; reaching the end
			// sets mFootRefreshedIndex to 10 and asks for page 2. If page 2 brings nothing, the
			// count stays 10, so a later scroll to the end hits this return and makes no request.
			if (mFootRefreshedIndex >= totalItemCount ) {
				return;
			}
			mFootRefreshedIndex = totalItemCount;
			mPageIndex += 1;
			startGetRecentlyData();
			logger.i("onScroll---startGetData---");
		}
		
	}
	
	@Override
	public void onGetNearbyRouteListSuccess(
			GetRecentlyRouteListResBodyEntity routeListEntity) {
		logger.i("onGetNearbyRouteListSuccess...");
		dismissLoadDialog();
		if (routeListEntity == null || routeListEntity.getRouteList() == null
				|| routeListEntity.getRouteList().size() == 0){
			return;
		}
		
		// Every route in the response is appended, so a repeated load on this tab is not
		// deduplicated here.
		mNearBbyList.addAll(routeListEntity.getRouteList());
		mNearbyAdapter.updateList(mSelectedRouteId,mNearBbyList);
	}

	@Override
	public void onGetNearbyRouteListFail(ResponseHead resHead) {
		dismissLoadDialog();
		String strErr = null;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(
					this, resHead);
		}else {
			// Without a response head a fixed nearby-route failure string is shown.
			strErr = this.getResources().getString(R.string.txt_get_nearby_route_fail);
		}
		
		logger.i("onGetNearbyRouteListFail:" + strErr);
		Toast.makeText(MineOpinionSelectRouteActivity.this, strErr, Toast.LENGTH_SHORT).show();
	}
	

	
	/**
	 * 显示对话框
	 */
	@Override
	protected void showLoadDialog() {
		// The dialog is created once and reused; a second show while it is already visible is
		// skipped.
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(MineOpinionSelectRouteActivity.this);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
			mProgressDialog.setCancelable(true);
			// Any exception thrown by show is printed and ignored, so the request goes on without
			// a visible dialog.
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 销毁对话框
	 */
	@Override
	protected void dismissLoadDialog() {
		// Safe to call before any dialog exists and when it is already hidden, since both checks
		// guard the dismiss.
		if (mProgressDialog != null) {
			if(mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		// Only IME_ACTION_SEND is handled; every other action returns false and leaves the
		// editor's default handling in place.
		switch (actionId) {
	        case EditorInfo.IME_ACTION_SEND: {
	        	
	        	 GetSearchRouteListByKeyReqBodyEntity reqEntity = new GetSearchRouteListByKeyReqBodyEntity();
	        	 String key = mSearchEt.getText().toString().trim();
	        	 // A blank or whitespace-only key shows a prompt and returns false, so no request
	        	 // is sent.
	        	 if (StringUtils.isEmpty(key)) {
	        		 Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.txt_please_input_key), Toast.LENGTH_SHORT).show();
				} else {
					
					reqEntity.setKeyWord(key);
					reqEntity.setPageIndex(String.valueOf(1));
					// Search asks for page 1 with a page size of 1000 and does not page further.
					reqEntity.setPageSize(String.valueOf(1000));
					// The request is started before the dialog is shown; each callback dismisses
					// the dialog.
					mGetRouteListByKey.startGetSearchRouteListByKey(reqEntity);
					showLoadDialog();
					ret = true;
					
				}
				
	            break;
	        }
			
		}
		return ret;
	}

	@Override
	public void onGetSearchRouteListByKeySuccess(
			GetRecentlyRouteListResBodyEntity routeListEntity) {
		dismissLoadDialog();
		if (routeListEntity == null || routeListEntity.getRouteList() == null
				|| routeListEntity.getRouteList().size() <= 0) {
			// No match shows a toast and keeps the previous search adapter and its results on
			// screen.
			Toast.makeText(MineOpinionSelectRouteActivity.this, getResources().getString(R.string.txt_no_route), Toast.LENGTH_SHORT).show();
		} else {
			
			// A new adapter is set for each successful search, so results replace earlier ones
			// instead of being added to them.
			mSearchAdapter = new MineOpinionSearchRouteAdapter(MineOpinionSelectRouteActivity.this);
			mSearchListView.setAdapter(mSearchAdapter);
			
			// The adapter gets the current trimmed text of the box, which may differ from the sent
			// key if it was edited while the request was running.
			mSearchAdapter.setInputKey(mSearchEt.getText().toString().trim());
			mSearchAdapter.updateList(mSelectedRouteId,routeListEntity.getRouteList());
			
		}
	}

	@Override
	public void onGetSearchRouteListByKeyFail(ResponseHead resHead) {
		dismissLoadDialog();
		String strErr = null;
		if (resHead != null) {
			strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
		}else {
			// Without a response head a fixed route-search failure string is shown.
			strErr = this.getResources().getString(R.string.txt_get_route_fail);
		}
		logger.i("onGetRouteListFail:" + strErr);
		Toast.makeText(MineOpinionSelectRouteActivity.this, strErr, Toast.LENGTH_SHORT).show();
	}

}
