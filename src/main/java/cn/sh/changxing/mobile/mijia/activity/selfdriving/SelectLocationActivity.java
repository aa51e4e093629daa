/*
 * Lets the user pick one pickup or delivery location near the device's current position. Startup
 * reverse-geocodes the current location and lists nearby POIs. Typing text switches to a keyword
 * nearby search, paged by pulling up from the list end and deduplicated by uid. Tapping a row
 * returns that one POI as the result; tapping the hidden location layout returns an empty list.
 * Each search schedules a 60-second timeout on a shared Timer, which each result callback cancels.
 * mGeoFlag records which list is on screen, so row taps and pulls read the right one.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SearchLocationListAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择配送单接车点、送车点
 */

public class SelectLocationActivity extends BaseActivity
		implements
			View.OnClickListener,
			OnGetGeoCoderResultListener, OnGetPoiSearchResultListener,
			AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    private static MyLogger logger = MyLogger.getLogger(SelectLocationActivity.class.getSimpleName());
    /**
     * Sent by NotifyTimeOut from the Timer thread; the handler then dismisses the loading dialog
     * and shows a timeout toast.
     */
    private static final int MSG_RECEIVED_TIME_OUT = 17;
    
    private TextView mCancel, mSearch;				// 顶部取消&搜索按钮
	private EditText mInputEdit;					// 顶部输入框
	private ImageButton mDeleteButton;				// 顶部删除按钮
	private RelativeLayout mHiddenLocationLayout;	// 定位按钮层
	private ImageView mSelectedImag;				// 选择标签
	/**
	 * Decides which list onItemClick indexes into, and whether a footer pull loads another page
	 * (false) or just closes the spinner (true).
	 */
	private boolean mGeoFlag = true;				// 搜索数据的来源，true为地理编码，false为关键字查询
	private SearchLocationListAdapter mAdapter;		// 列表adapter
	private PullToRefreshListView mListView;		// 列表view
	/**
	 * Holds at most one POI: onItemClick clears it before adding one, and the hidden-layout click
	 * empties it. Only index 0 is read when building the geocode list.
	 */
	private ArrayList<PoiInfoEx> mSelectedPoiInfo;	// 用户在检索页选择的POI信息列表
	private List<PoiInfoEx> mGeoPoiInfoList;			//存储地理编码找到的POI列表
	private List<PoiInfoEx> mSearchPoiInfoList;		//存储关键字找到的POI列表
	/**
	 * Uids already added to mSearchPoiInfoList, cleared together with it on each new search, so a
	 * POI repeated across pages appears once.
	 */
	private Set<String> mSearchPoiInfoKeySet;
    /**
     * Passed as the result code only on the empty-selection path; a row tap returns RESULT_OK
     * instead.
     */
    private final int REQUESTCODE_SELECT_LOCATION = 2;
    
    
    private GeoCoder mGeoCoder;						// 地图服务地理搜索
	private PoiSearch mPoiSearch = null;				// 百度地图POI搜索服务
	/**
	 * Shared by both searches and set to null wherever it is cancelled. A cancelled Timer cannot
	 * schedule again, so the search methods create a new one when it is null.
	 */
	private Timer mTimeOutNotify = new Timer();
	
	private boolean mIsMate = false;				// 是否是已成交的灵当
	
	private boolean mIsFoot = false;
	private int mFootRefreshedIndex = 0;			// 上次刷新之前列表中的poi个数
	/**
	 * Zero-based page index for the keyword search; reset to 0 by the search button and
	 * incremented by each footer pull.
	 */
	private int mPageNum = 0;
	/**
	 * True while a next-page request is in flight, so extra pulls only close the spinner instead
	 * of skipping pages.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Set only by setFooterView; true once the keyword results are known to be exhausted.
	 */
	private boolean mIsToButtom = false;

    /**
     * Created on the main thread, so the timeout message posted from the Timer thread is handled
     * where views may be touched.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// 接受超时消息
				case MSG_RECEIVED_TIME_OUT :
					dismissLoadDialog();
					
					Toast.makeText(SelectLocationActivity.this,
							getString(R.string.lbs_search_poi_timeout_text),
							Toast.LENGTH_SHORT).show();
					
					break;
					
				default :
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_location);
		
		// 接受传递过来的列表
		Intent intent = getIntent();
		if (intent != null) {
			// The extra may be absent, leaving null; the check below replaces that with an empty
			// list.
			mSelectedPoiInfo = intent.getParcelableArrayListExtra("SELECT_LOCATION_POIINFOEX");
			mIsMate = intent.getBooleanExtra("isMate", false);
		}
		// 如果获取的已选择列表为空，则新建一个
		if (mSelectedPoiInfo == null ) {
			mSelectedPoiInfo = new ArrayList<PoiInfoEx>();
		}
		
		// Order matters: views and search services must exist before listeners are wired, and the
		// first search starts last because its callback uses the list view.
		getControlObject();
		setControlObject();
		getLocationList();

	}
	
	@Override
	protected void onDestroy() {
		if (mGeoCoder != null) {
			mGeoCoder.destroy();
		}
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		super.onDestroy();
	}
	
	private void getControlObject() {
		mCancel = (TextView) findViewById(R.id.select_location_title_cancel);
		mSearch = (TextView) findViewById(R.id.select_location_title_search);
		mInputEdit = (EditText) findViewById(R.id.select_location_title_key);
		mDeleteButton = (ImageButton) findViewById(R.id.select_location_title_input_delete);
		mSelectedImag = (ImageView) findViewById(R.id.select_location_hidden_selected);
		mListView = (PullToRefreshListView) findViewById(R.id.select_location_listview);
		mHiddenLocationLayout = (RelativeLayout) findViewById(R.id.select_location_hidden_location_layout);
		mGeoPoiInfoList = new ArrayList<PoiInfoEx>();
		mSearchPoiInfoList = new ArrayList<PoiInfoEx>();
		mSearchPoiInfoKeySet = new HashSet<>();
		
		mGeoCoder = GeoCoder.newInstance();
	       mGeoCoder.setOnGetGeoCodeResultListener(this);
	       
	       mPoiSearch = PoiSearch.newInstance();
	       mPoiSearch.setOnGetPoiSearchResultListener(this);
	}
	
	private void setControlObject() {
		mCancel.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		
		// Stays disabled until the text watcher sees non-empty input.
		mSearch.setEnabled(false);
		
		if (mIsMate) { 					// 灵当成交后覆水难收，不能添加接送车点
			mHiddenLocationLayout.setVisibility(View.GONE);
		} else {
			mHiddenLocationLayout.setVisibility(View.VISIBLE);
		}
		
		setFooterView(false);
		
		mHiddenLocationLayout.setOnClickListener(this);
		
		mListView.setOnRefreshListener(this);
		// Only pulling up from the end triggers onRefresh, which is the paging trigger.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);  // 设置只能从末尾刷新
		mListView.setOnItemClickListener(this);
		
		mInputEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// With text present the list is blanked until Search is pressed. With the text
				// cleared, a new adapter over the already-fetched geocode list is restored without
				// searching again.
				if (mInputEdit.getText().toString().length() > 0) {             // 如果已经有输入的文本
					mGeoFlag = false;
					mListView.setAdapter(null);
					
					mHiddenLocationLayout.setVisibility(View.GONE);
					
					mSearch.setEnabled(true);
					
				} else {                                                        // 如果未输入文本
					mHiddenLocationLayout.setVisibility(View.VISIBLE);
					mGeoFlag = true;
					mAdapter = new SearchLocationListAdapter(
							SelectLocationActivity.this, mSelectedPoiInfo,
							false, mGeoPoiInfoList);
					mListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
					
					mSearch.setEnabled(false);
				}

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The marker is shown only when nothing was preselected, i.e. the "no location" choice is
		// current.
		if (mSelectedPoiInfo.size() == 0) {
			mSelectedImag.setVisibility(View.VISIBLE);
		} else {
			mSelectedImag.setVisibility(View.INVISIBLE);
		}
	}
	

	/**
	 * 获取搜索地点信息
	 */
	private void getLocationList() {
		if (mTimeOutNotify == null) {
			mTimeOutNotify = new Timer();
	    }
	    
        // 60000 ms, one minute; cancelled in onGetReverseGeoCodeResult if the answer comes first.
        this.mTimeOutNotify.schedule(new NotifyTimeOut(), 60000L);	// 超时时间为1 分钟
        
        showLoadDialog();
        // Asynchronous; the answer arrives in onGetReverseGeoCodeResult.
        mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption()
		.location(new LatLng(CXApplication.getInstance().getCurrentLocation().getLatitude(),CXApplication.getInstance().getCurrentLocation().getLongitude())));
		logger.i("start search GEO poi...");
	}
	
	private void getLocationListFromKey() {
		if (mTimeOutNotify == null) {
			mTimeOutNotify = new Timer();
	    }
	    
        this.mTimeOutNotify.schedule(new NotifyTimeOut(), 60000L);	// 超时时间为1 分钟
        
        showLoadDialog();
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        // Trimmed keyword, within 10000 m, 20 results per page, nearest first. For example,
        // mPageNum 2 asks for the third page, results 41 to 60.
        option.keyword(mInputEdit.getText().toString().trim())
			.location(new LatLng(CXApplication.getInstance().getCurrentLocation().getLatitude(),CXApplication.getInstance().getCurrentLocation().getLongitude()))
				.radius(10000)
				.pageCapacity(20)
				.pageNum(mPageNum)
				.sortType(PoiSortType.distance_from_near_to_far);
        mPoiSearch.searchNearby(option);
        
		logger.i("start search poi from City with key ...");
	}
	
	/**
     * 建立等待对话框
     */
    @Override
    protected void showLoadDialog() {
    	// Reuses one dialog. An exception from show() is printed and swallowed, so the search
    	// continues without a dialog.
    	if (this.mProgressDialog == null) {
            this.mProgressDialog = new DialogLoading(this);
        }
        if (!this.mProgressDialog.isShowing()) {
            this.mProgressDialog.setMessage(getString(R.string.lbs_offline_map_loading_tip));
            
            this.mProgressDialog.setCancelable(true);
            
            try {
                this.mProgressDialog.show();
            } catch (Exception e) {
            	e.printStackTrace();
                return;
            }
        }
    }
    
    /**
     * 取消等待对话框
     */
    @Override
    protected void dismissLoadDialog() {
        if (this.mProgressDialog!= null && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_location_title_cancel:
				finish();
				break;
			case R.id.select_location_title_input_delete:
				mInputEdit.setText("");
				break;
			case R.id.select_location_title_search:
				// A fresh search resets the list, uid set, adapter and page, so onGetPoiResult
				// builds a new adapter from page 0.
				mSearchPoiInfoList.clear();
				mSearchPoiInfoKeySet.clear();
				mAdapter = null;
				mPageNum = 0;
				mIsFoot = false;
				mFootRefreshedIndex = 0;
				getLocationListFromKey();
				
				break;
			case R.id.select_location_hidden_location_layout:
				// 不添加配送点时返回空的已选择列表
				Intent intent = new Intent();
				intent.setAction("cn.sh.cx.mijia.select.location.success");
				// Cleared so the caller receives an empty list, meaning no location chosen.
				mSelectedPoiInfo.clear();
				intent.putParcelableArrayListExtra("SELECT_LOCATION_FINISH",mSelectedPoiInfo);
				setResult(REQUESTCODE_SELECT_LOCATION,intent);
				finish();
				break;
			default :
				break;
		}
	}
	
	
    @Override
    public void onGetPoiResult(PoiResult result) {
    	// Stops the pending timeout so no timeout toast follows a result that already arrived.
    	if (mTimeOutNotify != null) {
			this.mTimeOutNotify.cancel();
			this.mTimeOutNotify = null;
    	}
    	dismissLoadDialog();
    	mIsRefreshing = false;
    	mListView.onRefreshComplete();
		// On failure the current list and footer state are left unchanged and the refresh has
		// already been completed.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			logger.i("不能取得POI信息...");
			Toast.makeText(SelectLocationActivity.this, getString(R.string.lbs_search_poi_no_data), Toast.LENGTH_SHORT).show();
            return;
		}
		
		// An empty page marks the end, so later pulls only close the spinner.
		if (result.getAllPoi().size() == 0) {
			setFooterView(true);
		} else {
			setFooterView(false);
		}
		
		// 按uid去重后加入列表
		for (PoiInfo info : result.getAllPoi()) {
			if (!mSearchPoiInfoKeySet.contains(info.uid)) {
				mSearchPoiInfoKeySet.add(info.uid);
				mSearchPoiInfoList.add(new PoiInfoEx(info));
			}
		}
		// Example: total 45 reached after pages of 20, 20 and 5 unique POIs. If duplicates were
		// dropped, the size stays below the total and only an empty page ends paging.
		if(mSearchPoiInfoList.size() == result.getTotalPoiNum()) {
			setFooterView(true);
		}
		
		
        mGeoFlag = false;
		
        // The first page creates the adapter (third argument true). Later pages pass the grown
        // list to updateData so rows are added rather than rebuilt.
        if (mAdapter == null) {
        	mAdapter = new SearchLocationListAdapter(SelectLocationActivity.this, 
					mSelectedPoiInfo, 
					true, 
					mSearchPoiInfoList);
			mListView.setAdapter(mAdapter);
        } else {
        	mAdapter.updateData(mSearchPoiInfoList);
        }

        
    }
    
    
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }
    
    
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }
    
    
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    	// Mirrors onGetPoiResult: cancel the timeout, close the dialog and spinner, then check for
    	// errors.
    	if (mTimeOutNotify != null) {
			this.mTimeOutNotify.cancel();
			this.mTimeOutNotify = null;
    	}
    	dismissLoadDialog();
    	mIsRefreshing = false;
    	mListView.onRefreshComplete();
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			logger.i("附近没有POI信息...");
			Toast.makeText(SelectLocationActivity.this, getString(R.string.lbs_search_poi_no_data), Toast.LENGTH_SHORT).show();
            return;
		}
		
		// Rebuilt from scratch on each reverse-geocode result.
		mGeoPoiInfoList.clear();

		// A preselected POI is listed first. Nearby POIs with exactly the same latitude and
		// longitude (exact double comparison) are skipped so it does not appear twice.
		if (mSelectedPoiInfo.size() != 0) { // 在进入检索界面之前已选择配送点
			mGeoPoiInfoList.add(mSelectedPoiInfo.get(0));
			
			for (PoiInfo info : result.getPoiList()) {
				if ((info.location.latitude != mSelectedPoiInfo.get(0).location.latitude) 
						||(info.location.longitude != mSelectedPoiInfo.get(0).location.longitude)) {
					
					mGeoPoiInfoList.add(new PoiInfoEx(info));
				}
			}
		} else {
			for (PoiInfo info : result.getPoiList()) {
				mGeoPoiInfoList.add(new PoiInfoEx(info));
				logger.i("address:=======" + info.address 
						+ "------lat:" + info.location.latitude 
						+ "------lng:" + info.location.longitude);
			}
		}
		
		mGeoFlag = true;
		// Third argument false for the geocode list, unlike the keyword list's true.
		mAdapter = new SearchLocationListAdapter(SelectLocationActivity.this, mSelectedPoiInfo, false, mGeoPoiInfoList);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {    
		// Position 1 maps to list index 0. The list is chosen by mGeoFlag, so it must match the
		// adapter currently shown.
		mSelectedPoiInfo.clear();

		if (mGeoFlag) {
			mSelectedPoiInfo.add(mGeoPoiInfoList.get(position - 1));
		} else {
			mSelectedPoiInfo.add(mSearchPoiInfoList.get(position - 1));
		}
		
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("SELECT_LOCATION_FINISH", mSelectedPoiInfo);
		// The result holds exactly the one tapped POI.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Only footer pulls act; the mode set in setControlObject makes this the only case.
		if(refreshView.isFooterShown()) {
			// The geocode list has no paging, so the spinner is closed after 1000 ms rather than
			// immediately.
			if (mGeoFlag) {
				mIsRefreshing = false;
				mListView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 1000);
			} else {
				// A pull during an in-flight request, or after the end was reached, just completes
				// the refresh so the footer resets.
				if(!mIsRefreshing) {
					if(!mIsToButtom) {
						mIsRefreshing = true;
						mPageNum++;
						getLocationListFromKey();
					} else {
						mListView.onRefreshComplete();
					}
				} else {
					mListView.onRefreshComplete();
				}

			}
		}

	}
	
	/**
	 * Switches the footer between "bottom reached" (one label for pull, refresh and release
	 * states, with no spinner drawable) and the normal pull-to-load labels. It also sets
	 * mIsToButtom to match.
	 */
	private void setFooterView(boolean isToButtom) {
		if(isToButtom) {
			mIsToButtom = true;
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true); 
			endLabels.setPullLabel(getResources().getString(R.string.is_to_bottom)); 
			endLabels.setRefreshingLabel(getResources().getString(R.string.is_to_bottom)); 
			endLabels.setReleaseLabel(getResources().getString(R.string.is_to_bottom));
			endLabels.setLoadingDrawable(null);
			
			// Stops the list from showing the footer view while refreshing once the end is
			// reached.
			mListView.setShowViewWhileRefreshing(false);
			
		} else {
			mIsToButtom = false;
			ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true); 
			endLabels.setPullLabel(getResources().getString(R.string.pull_to_refresh)); 
			endLabels.setRefreshingLabel(getResources().getString(R.string.search_location_loading)); 
			endLabels.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
			endLabels.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
		}
	}
    /**
     * POI搜索超时异常处理类
     */
    public class NotifyTimeOut extends TimerTask {
    	
    	@Override
    	public void run() {
    		try {
    			// Runs on the Timer thread. It cancels and clears the shared Timer so the next
    			// search makes a new one, then hands the timeout message to mHandler for the main
    			// thread.
    			mTimeOutNotify.cancel();
				mTimeOutNotify = null;
					
				Message msg = new Message();
				msg.what = MSG_RECEIVED_TIME_OUT;
				SelectLocationActivity.this.mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    

}
