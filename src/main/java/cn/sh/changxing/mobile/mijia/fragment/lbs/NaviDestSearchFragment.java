/*
 * Lets the user choose a navigation destination. It shows stored destination history while the
 * search box is empty and Baidu suggestion hotwords while the user types. A city POI search starts
 * from the search button or a tapped hotword. onActivityCreated binds views (getControlObjects),
 * wires listeners (setControlObjects), loads history, restores the clear-history dialog and
 * registers for LBS events. The search result arrives later in handleLBSEvent, which either shows
 * a toast or opens the result fragment with paging flags. mNeedHotwordsSearch is shared by the
 * hotword click handler and the text watcher, so filling the box from a hotword skips one
 * suggestion request.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.DestHistoryAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.DestHistoryEntity;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchAroundPoiLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.SearchPoiHotwordsAdapter;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 导航搜索目的地界面
 *
 */
public class NaviDestSearchFragment extends FragmentEx implements
View.OnClickListener,OnGetSuggestionResultListener,ILBSEventListener{

	private ImageButton mReturnButton;
	private TextView mSearchButton;


	private LbsActivity mActivity;

	private EditText mKeyEditText;

	private ListView mHotwordsListView;

	// 历史记录列表
	private ListView mHistoryListView;

	// 查询系统热词使用
	private SuggestionSearch mSuggestionSearch;

	/**
	 * Replaced with a new list rather than mutated, by both the text watcher and
	 * onGetSuggestionResult; the hotword click handler indexes into it, so it must stay the list
	 * behind the adapter currently set on mHotwordsListView.
	 */
	private List<SuggestionResult.SuggestionInfo> mSuggestionInfoList = new ArrayList<SuggestionResult.SuggestionInfo>();
	// 目的地历史记录
	private List<DestHistoryEntity> mDestHistoryList;

	// 热词Adapter
	private SearchPoiHotwordsAdapter mHotwordsAdapter;

	private ImageView mClearContent;

	private SimpleAdapter mSimpleAdapter;

	/**
	 * Keyword of the last city POI search sent from this screen; handleLBSEvent forwards it as
	 * "keyWord" to the result fragment.
	 */
	private String mStrKey;

	// 百度地图engine
	public static BaiduMap mBaiduMap = null;

	private ConfrimNoTitleDialog mDialog = null;

	/**
	 * Written to the saved state under "DialogIsShowing" so onActivityCreated can rebuild the
	 * clear-history dialog after recreation; createDialog sets it true and either dialog button
	 * sets it false.
	 */
	private boolean mDialogIsShowing = false;


	// 热词搜索，点击热词填入搜索框时置为false，跳过一次热词搜索
	private boolean mNeedHotwordsSearch = true;

	private LinearLayout mHistoryListFooterView;
	private TextView mClearHistoryTextView;

	protected DialogLoading mProgressDialog;

	/**
	 * Must run before setControlObjects and getHistoryDataToReflesh, which use the views bound
	 * here.
	 */
	private void getControlObjects() {
		View v = getView();

		this.mActivity = (LbsActivity) getActivity();


		// Fills the static map field that the text watcher reads for the fallback search center.
		mBaiduMap = this.mActivity.getMapViewFragment().getBaiduMap();//	获取地图

		//引入list_item为listview保留的footer view
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 查询按钮
		this.mSearchButton = (TextView) v
				.findViewById(R.id.search_poi_title_layout_searchButton);
		this.mSearchButton.setOnClickListener(this);

		// 返回按钮
		this.mReturnButton = (ImageButton) v
				.findViewById(R.id.search_poi_title_layout_returnButton);
		this.mReturnButton.setOnClickListener(this);

		// 清空搜索内容
		this.mClearContent = (ImageView) v
				.findViewById(R.id.btn_clearcontent);
		this.mClearContent.setOnClickListener(this);

		this.mHistoryListView = (ListView) v
				.findViewById(R.id.search_poi_history_listview);
		// Inflated against the history list without attaching, so the list's layout params apply;
		// it is added as a footer here, before getHistoryDataToReflesh sets an adapter on the
		// list.
		mHistoryListFooterView = (LinearLayout)
				inflater.inflate(R.layout.layout_lbs_search_poi_history_footer, mHistoryListView, false);
		mClearHistoryTextView = (TextView) mHistoryListFooterView.findViewById(R.id.search_poi_clearButton);
		mHistoryListView.addFooterView(mHistoryListFooterView);


		this.mKeyEditText = (EditText) v
				.findViewById(R.id.search_poi_title_layout_keyEditText);
		mClearHistoryTextView.setText(R.string.lbs_search_poi_clear_dest_history);
		this.mHotwordsListView = (ListView) v
				.findViewById(R.id.search_poi_hotwords_listview);

		// Gives the text box focus so typing can start at once.
		mKeyEditText.setFocusable(true);
		mKeyEditText.setFocusableInTouchMode(true);
		mKeyEditText.requestFocus();

	}

	private void setControlObjects() {

		mSuggestionSearch = SuggestionSearch.newInstance();

		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		// 点击历史记录启动导航
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// The row index matches mDestHistoryList because getHistoryDataToReflesh builds
				// the adapter rows in the same order.
				DestHistoryEntity destHistoryEntity = mDestHistoryList.get(index);
				PoiInfoEx dest = new PoiInfoEx(destHistoryEntity);
				showUINaviDestFragment(dest);
			}
		});

		mKeyEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every change, including skipped ones, so the search button and clear
				// icon always follow the text.
				changeSearchButtonStatus();

				//热词搜索
				if(mNeedHotwordsSearch) {
					String mKeyEditstr = mKeyEditText.getText().toString();

					//搜索框为空时历史listview可见，热词listview隐藏
					if("".equals(mKeyEditstr) || mKeyEditstr == null){
						mHistoryListView.setVisibility(View.VISIBLE);
						mHotwordsListView.setVisibility(View.GONE);
						mSuggestionInfoList = new ArrayList<SuggestionResult.SuggestionInfo>();
						mHotwordsAdapter = new SearchPoiHotwordsAdapter(mActivity,R.layout.list_item_lbs_search_poi_hotwords, mSuggestionInfoList);
						mHotwordsAdapter.setInputKey(mKeyEditText.getText().toString());
						mHotwordsListView.setAdapter(mHotwordsAdapter);
						mHotwordsAdapter.notifyDataSetChanged();

					} else{
						mHistoryListView.setVisibility(View.GONE);
						mHotwordsListView.setVisibility(View.VISIBLE);
					}

					// The center defaults to the map's screen center and is replaced by the
					// current location fix when one exists.
					SuggestionSearchOption option = new SuggestionSearchOption();
					// 以屏幕中心点查询
					LatLng location = NaviDestSearchFragment.mBaiduMap.getMapStatus().target;
					BDLocation currentLocation = CXApplication.getInstance().getCurrentLocation();
					if(currentLocation != null){     //将当前定位地点作为中心点
						location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
					}
					MapViewFragment mapViewFragmentTemp = mActivity.getMapViewFragment();
					String currentCity = mapViewFragmentTemp.getCurrCity();  //取得当前城市
					// With no city from the map fragment, the default city string resource is
					// used.
					if(currentCity == null || "".equals(currentCity)){
						currentCity = mActivity.getString(R.string.lbs_offline_map_current_default_city);  //如果未定位，则使用缺省城市
						Log.i(LOG_TAG, "当前定位未成功，暂时使用缺省值：上海市");
					}

					//设置搜索关键字，locaion，城市等信息
					option
					.city(currentCity)
					.location(location).keyword(mKeyEditstr);


					//向百度提起请求查询热词系统相关信息
					mSuggestionSearch
					.requestSuggestion(option);
				} else
					mNeedHotwordsSearch = true;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});

		mHotwordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {

				// The tapped row's suggestion key becomes both the box text and the search
				// keyword.
				String key = mSuggestionInfoList.get(index).key;
				mStrKey = key;
				// Must be set before setText, because setText fires onTextChanged at once and this
				// flag is what suppresses that suggestion request.
				mNeedHotwordsSearch = false;

				mKeyEditText.setText(key);

				// Old search data is cleared before requesting page 0; the result comes back
				// through handleLBSEvent, which dismisses the loading dialog.
				SearchDataManage.getInstance().clearAll();
				SearchAroundPoiLogic.getInstance(mActivity).searchInCityPoi(key, 0);

				SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
			}
		});

		// The footer opens the confirmation dialog; getHistoryDataToReflesh disables it when there
		// is no history.
		mHistoryListFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDialog();
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_lbs_navi_dest_search, container,
				false);

		this.setInterceptTouchEvent(v);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: views first, then listeners that use them, then history, which needs the
		// footer and the list.
		getControlObjects();
		setControlObjects();

		getHistoryDataToReflesh();

		// 恢复对话框显示状态
		if (savedInstanceState != null) {
			this.mDialogIsShowing = savedInstanceState
					.getBoolean("DialogIsShowing");

			if (this.mDialogIsShowing) {
				this.createDialog();
			}
		}

		// Paired with unRegesterLBSEvent in onDestroy; from now on search results reach
		// handleLBSEvent.
		Controller.getInstance().regesterLBSEvent(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The suggestion search object is released only here, at fragment destroy.
		if (mSuggestionSearch != null) {
			mSuggestionSearch.destroy();
		}
		Controller.getInstance().unRegesterLBSEvent(this);
	}

	@Override
	public void onDestroyView() {
		//退出时隐藏软键盘
		InputMethodManager im = (InputMethodManager) mActivity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before super.onDestroyView, while the text box still has a window
		// token.
		im.hideSoftInputFromWindow(mKeyEditText
				.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		super.onDestroyView();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("DialogIsShowing", this.mDialogIsShowing);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void updateArguments(Bundle arguments) {

	}

	/**
	 * Builds a new dialog on each call. Cancel only closes it; confirm deletes every destination
	 * history row, closes the database and reloads the list, which also disables the footer.
	 */
	public void createDialog() {
		this.mDialog = new ConfrimNoTitleDialog(
				this.mActivity);
		this.mDialog
		.setContent(R.string.confirm_dialog_title_dest_history_clear);

		this.mDialog.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogIsShowing = false;
				mDialog.dismiss();
			}
		});
		this.mDialog.setOnConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DestHistoryAdapter destHistoryAdapter = new DestHistoryAdapter(mActivity);
				destHistoryAdapter.removeAllDestHistory();
				destHistoryAdapter.dbClose();
				getHistoryDataToReflesh();// 重新读DB
				mDialogIsShowing = false;
				mDialog.dismiss();

			}
		});

		// Outside taps cannot dismiss it, so mDialogIsShowing is cleared through the two button
		// handlers.
		this.mDialog.setCanceledOnTouchOutside(false);
		this.mDialog.show();

		this.mDialogIsShowing = true;
	}

	@SuppressWarnings("deprecation")
	private void getHistoryDataToReflesh() {
		//获取历史记录位置
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();

		DestHistoryAdapter destHistoryAdapter = new DestHistoryAdapter(mActivity);
		mDestHistoryList = destHistoryAdapter.selectAllDestHistory();

		destHistoryAdapter.dbClose();

		//如果历史记录为空就不可以点击清除历史操作
		if(mDestHistoryList == null || mDestHistoryList.size() == 0) {
			mDestHistoryList = new ArrayList<DestHistoryEntity>();
			mHistoryListFooterView.setEnabled(false);
			mClearHistoryTextView.setEnabled(false);
			mClearHistoryTextView.setTextColor(getResources().getColor(R.color.light_gray06));
		} else {
			mHistoryListFooterView.setEnabled(true);
			mClearHistoryTextView.setEnabled(true);
			mClearHistoryTextView.setTextColor(getResources().getColor(R.color.search_his_clear_red));
		}

		for(DestHistoryEntity destHistoryEntity : mDestHistoryList) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DEST_HISTORY_IMAG", R.drawable.pic_dest_search_item_icon);
			map.put("DEST_HISTORY_NAME", destHistoryEntity.getDestName());
			map.put("DEST_HISTORY_ADDRESS", destHistoryEntity.getDestAddr());

			listitem.add(map);
		}

		mSimpleAdapter = new SimpleAdapter(this.mActivity, listitem,
				R.layout.list_item_lbs_navi_dest_search_history,
				new String[] {
				"DEST_HISTORY_IMAG","DEST_HISTORY_NAME","DEST_HISTORY_ADDRESS" },
				new int[] {
				R.id.navi_dest_history_icon,R.id.navi_dest_history_name,R.id.navi_dest_history_address});

		mHistoryListView.setAdapter(mSimpleAdapter);
		mSimpleAdapter.notifyDataSetChanged();

	}

	@Override
	public void onResume() {
		super.onResume();
		// A "searchKey" argument is copied into the box; that setText runs the text watcher with
		// the flag true, so suggestions are requested, and the cursor is put at the end.
		changeSearchButtonStatus();

		Bundle bundle = this.getArguments();
		Log.i(LOG_TAG, "onResume... ");
		if (bundle != null) {
			String searchKey = bundle.getString("searchKey");
			if(searchKey != null){
				mKeyEditText.setText(searchKey);
				mKeyEditText.setSelection(searchKey.length());
			}

		}

	}

	/**
	 * A non-empty box enables the search button and shows the clear icon; an empty one disables
	 * and hides them.
	 */
	private void changeSearchButtonStatus() {
		int len = mKeyEditText.getText().toString().length();
		if(len > 0){
			this.mSearchButton.setEnabled(true);
			this.mClearContent.setVisibility(View.VISIBLE);
		} else {
			this.mSearchButton.setEnabled(false);
			this.mClearContent.setVisibility(View.GONE);
		}
	}

	//	 启动导航
	private void showUINaviDestFragment(PoiInfoEx dest){
		// Uses the map's current location data as the start point; a null destination or missing
		// location data shows a toast instead of launching the default navigator.
		BaiduMap bm = mActivity.getMapViewFragment().getBaiduMap();

		if(dest == null){
			Toast.makeText(mActivity, R.string.toast_dest_is_null_message, Toast.LENGTH_SHORT).show();
		} else {
			if(bm.getLocationData() == null){
				Toast.makeText(mActivity, R.string.toast_gps_info_is_failure, Toast.LENGTH_SHORT).show();
			}else{
				BdNaviManagerAdapter.getInstance().launchDefaultNavigator(mActivity, bm.getLocationData(), dest);
			}
		}

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.search_poi_title_layout_searchButton: {

			// The button is disabled while the box is empty, so the keyword here comes from a
			// non-empty box.
			String searchKey = mKeyEditText.getText().toString();
			this.mStrKey = searchKey;
			SearchDataManage.getInstance().clearAll();
			SearchAroundPoiLogic.getInstance(mActivity).searchInCityPoi(
					searchKey, 0);

			SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
		}
		break;
		case R.id.search_poi_title_layout_returnButton: {
			mActivity.closePopFragmentOnTop();
		}
		break;
		case R.id.btn_clearcontent: //清空文本框
			// Clearing goes through the text watcher, which shows history again and resets the
			// hotword list.
			mKeyEditText.setText("");
			break;
		}

	}

	@Override
	public void handleLBSEvent(Message msg) {
		// Only message code 1034 is acted on; any other code is ignored.
		switch (msg.what) {
		case 1034: {
			SearchAroundPoiLogic.getInstance(mActivity).dismissLoadDialog();
			Bundle recBundle = (Bundle) msg.obj;
			// Missing entries default to -10. That value is negative and not 0, -1 or -2, so it
			// falls into the default branch and is ignored.
			int totalPageNum = recBundle.getInt("TotalPageNum", -10);
			int currentPageNum = recBundle.getInt("CurrentPageNum", -10);
			// Page counts 0, -1 and -2 each show their own toast and open no result fragment.
			switch (totalPageNum) {
			case 0:
			case -1:
			case -2: {
				switch (totalPageNum) {
				case 0:
					Toast.makeText(mActivity,
							R.string.lbs_search_result_is_null,
							Toast.LENGTH_SHORT).show();
					break;
				case -1:
					Toast.makeText(mActivity,R.string.lbs_search_result_allpoi_is_null,Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(mActivity,R.string.lbs_search_result_time_out,Toast.LENGTH_SHORT).show();
					break;
				}
			}
				break;

			default: {
				// 其他负值不处理
				if (totalPageNum < 0) {
					break;
				}
				Bundle args = new Bundle(); // 填充参数列表
				// Example: totalPageNum 3 with currentPageNum 2 gives isFirstPage false and
				// isLastPage true; currentPageNum 0 gives isFirstPage true.
				args.putBoolean("isFirstPage", currentPageNum == 0);
				args.putBoolean("isLastPage", currentPageNum == (totalPageNum - 1));
				args.putInt("TotalPageNum", totalPageNum);
				args.putString("keyWord", mStrKey);// 提供从首页搜索查询结果
				args.putInt("mLoadIndex", 0);

				mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_DEST_RESULT,LbsActivity.UIFragmentType.TYPE_DEST_RESULT.toString(),args,true);
			}
				break;
			}
		}
		break;
		}
	}


	/** 
	 * 获取在线建议搜索结果，得到requestSuggestion返回的搜索结果
	 * @param result Sug检索结果
	 */
	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		//如果在线热词地址结果为空，或者是查找出错则清空热词列表
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Log.i(LOG_TAG, "结果出错或者结果为空...");
			// On a null or failed result an empty list is installed, so the hotword list empties.
			this.mSuggestionInfoList = new ArrayList<SuggestionResult.SuggestionInfo>();

		} else {
			this.mSuggestionInfoList = result.getAllSuggestions();
		}

		// The adapter is rebuilt around the new list each time, keeping click indexes in step with
		// mSuggestionInfoList; the current box text is passed as the input key.
		this.mHotwordsAdapter = new SearchPoiHotwordsAdapter(mActivity,R.layout.list_item_lbs_search_poi_hotwords, mSuggestionInfoList);
		this.mHotwordsAdapter.setInputKey(mKeyEditText.getText().toString());
		this.mHotwordsListView.setAdapter(mHotwordsAdapter);
		this.mHotwordsAdapter.notifyDataSetChanged();

	}

}
