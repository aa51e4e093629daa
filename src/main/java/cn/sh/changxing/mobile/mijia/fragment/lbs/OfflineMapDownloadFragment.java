/*
 * Drives the offline-map download screen, which has a local pane for cities already downloaded or
 * in progress and a national pane grouped into current city, hot cities and provinces. City
 * records from MKOfflineMap become MapDownloadCityInfoEntity objects. mAllEntity holds one entity
 * per downloadable city. getLocalData filters it into mEntityList for the local ListView, and
 * updateView builds mDataModel rows for the ExpandableListView. Loading runs in AsyncTry and ends
 * in onPostExecute or RefreshDataHandler, which close the loading dialog. Registered broadcast
 * actions start, pause or delete cities, engine progress callbacks refresh the local list, and the
 * pane, mode and loading flags are saved and replayed across recreation.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.BackHandledFragment;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.dialog.ConfirmDialog;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.OfflineMapCityInfoAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.OfflineMapLocalInfoAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.OfflineMapSearchResultAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.MapDownloadCityInfoEntity;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 离线地图界面
 * 
 */
public class OfflineMapDownloadFragment extends BackHandledFragment
		implements MKOfflineMapListener {
	/**
	 * Result of the last onBackPressed call; true only when that press turned edit mode off.
	 */
	private boolean hadIntercept;
	private LbsActivity mActivity;
	TextView mLocalButton;
	TextView mCityListButton;
	TextView mEditFinishButton;
	TextView mAllSelectButton;
	TextView mDeleteSelectButton;
	TextView mAllUpdateButton;
	TextView mAllStartButton;
	ImageButton mReturnButton;
	EditText mSearchEditText;

	LinearLayout mTitleLayout;
	RelativeLayout mLocalLayout;
	LinearLayout mCityListLayout;
	LinearLayout mLocalButtonEditeLayout;
	LinearLayout mLocalButtonLayout;
	OfflineMapCityInfoAdapter mCityInfoAdapter = null;
	OfflineMapLocalInfoAdapter mLocalInfoAdapter = null;
	ExpandableListView mCitylistExpandableListView;
	ListView mDownloadListView;
	/**
	 * Offline-map engine created and initialised with this fragment as listener in
	 * getControlObjects and destroyed in onDestroy; every start, pause, remove and status query in
	 * this class goes through it.
	 */
	private MKOfflineMap mOffline = null;
	/**
	 * Top-level city records from the engine; records with cityType 1 hold their cities in
	 * childCities, and searchCity and the getData task flatten them to leaf cities.
	 */
	ArrayList<MKOLSearchRecord> mAllCitys;
	ArrayList<MKOLSearchRecord> mHotCitys;
	/**
	 * Snapshot of all update info taken by updateView.
	 */
	List<MKOLUpdateElement> mLocalUpadate;
	/**
	 * One entity per leaf city, filled by the getData task; getLocalData picks local entries from
	 * these same objects, so the local list stays empty until that task has run.
	 */
	ArrayList<MapDownloadCityInfoEntity> mAllEntity = new ArrayList<MapDownloadCityInfoEntity>();
	/**
	 * Entities shown in the local list, rebuilt by every getLocalData call and indexed by list
	 * position in the item click listener.
	 */
	ArrayList<MapDownloadCityInfoEntity> mEntityList = new ArrayList<MapDownloadCityInfoEntity>();
	// 用于在界面上显示的数据模型
	private ArrayList<DataModel> mDataModel = new ArrayList<DataModel>();
	private OffilineBroadcastReceiver mReceiver;
	/**
	 * Most recently started loading task; a new one is created for every load because an AsyncTask
	 * can execute only once.
	 */
	private AsyncTry mAnsy;
	private ConfirmDialog mConfirmDialog;
	/**
	 * Redraws the city-list pane from mDataModel and closes the loading dialog, after a refresh
	 * task or when restoring state.
	 */
	private RefreshDataHandler mHander = new RefreshDataHandler();
	/**
	 * Reloads the local list after a pause request finishes on its worker thread.
	 */
	private RefreshLocalHandler mLocalHander = new RefreshLocalHandler();

	ButtonClickListener mButtonClickListener = new ButtonClickListener();

	// 广播触发事件
	private final String START_DOWNLOAD = "cn.sh.sis.bdnavi.map.startdownload";
	private final String ITEM_BUTTON_CLICK = "cn.sh.sis.bdnavi.map.itemButton.click";
	private final String DELETE_DOWNLOAD = "cn.sh.sis.bdnavi.map.deleteCity";
	private final String CHANGE_SELECT_ALL_BUTTON = "cn.sh.sis.bdnavi.map.change.select.all.button";

	// 标志本地列表和全国城市列表之间转换
	private boolean mEditeMode = false;
	/**
	 * True while the local pane shows and false for the city-list pane; changeView and the restore
	 * path in onActivityCreated branch on it.
	 */
	private boolean mIsInLocal = true;
	/**
	 * True while a getData or refresh task is in flight; dismissLoadDialog clears both flags, so a
	 * saved true value makes onActivityCreated restart the interrupted load.
	 */
	private boolean mIsGetDataLoading = true;
	private boolean mIsRefreshLoading = true;

	/**
	 * True only when the local list is non-empty and every entry is checked; it picks the
	 * all-select button label and whether the next press selects or clears.
	 */
	private boolean mSelectAllFlag = false;
	/**
	 * Toggled by the all-start button: true means the next press pauses active downloads, false
	 * means it starts them.
	 */
	private boolean mPauseAllFlag = false;
	protected final String LOG_TAG = "OfflineMapDownloadFragment";
	// 弹出离线地图清理提示
	private boolean mDialogIsShowing = false;
	/**
	 * City IDs awaiting the delete confirmation, added by the delete button or the DELETE_DOWNLOAD
	 * broadcast and cleared when the dialog is confirmed or cancelled.
	 */
	private List<Integer> mCityIdInDialog = new ArrayList<Integer>();
	/**
	 * Loading dialog created on first use and shared by both load tasks.
	 */
	protected DialogLoading mProgressDialog;

	/**
	 * 获取控制对象的方法
	 */
	private void getControlObjects() {

		// Views are looked up on the activity rather than on this fragment's own view.
		mActivity = (LbsActivity) getActivity();
		// The engine is created and initialised before onActivityCreated reads the city list from
		// it.
		mOffline = new MKOfflineMap();
		mOffline.init(this);
		mLocalButton = (TextView) mActivity
				.findViewById(R.id.offline_map_buttonTitle_layout_localButton);
		mCityListButton = (TextView) mActivity
				.findViewById(R.id.offline_map_buttonTitle_layout_cityListButton);
		mEditFinishButton = (TextView) mActivity
				.findViewById(R.id.offline_map_title_layout_edit_finish);
		mAllSelectButton = (TextView) mActivity
				.findViewById(R.id.offline_local_allSelectButton);
		mDeleteSelectButton = (TextView) mActivity
				.findViewById(R.id.offline_local_deleteButton);
		mAllUpdateButton = (TextView) mActivity
				.findViewById(R.id.offline_local_allUpdateButton);
		mAllStartButton = (TextView) mActivity
				.findViewById(R.id.offline_local_allStartButton);
		mReturnButton = (ImageButton) mActivity
				.findViewById(R.id.offline_map_title_layout_returnButton);
		mSearchEditText = (EditText) mActivity
				.findViewById(R.id.cityNameEditText);
		mTitleLayout = (LinearLayout) mActivity
				.findViewById(R.id.offiline_title_bk_layout);
		mLocalLayout = (RelativeLayout) mActivity
				.findViewById(R.id.offline_map_local_layout);
		mCityListLayout = (LinearLayout) mActivity
				.findViewById(R.id.offline_map_citylist_layout);
		mLocalButtonLayout = (LinearLayout) mActivity
				.findViewById(R.id.offline_map_buttonBottom_layout);
		mLocalButtonEditeLayout = (LinearLayout) mActivity
				.findViewById(R.id.offline_map_buttonBottom_edite_layout);
		mCitylistExpandableListView = (ExpandableListView) mActivity
				.findViewById(R.id.citylistlistview);
		// Passing null removes the default expand indicator from group rows.
		mCitylistExpandableListView.setGroupIndicator(null);
		mDownloadListView = (ListView) mActivity
				.findViewById(R.id.locallistview);
		mLocalInfoAdapter = new OfflineMapLocalInfoAdapter(mActivity,
				R.layout.list_item_lbs_offline_map_local_info);
		mCityInfoAdapter = new OfflineMapCityInfoAdapter(mActivity);
	}

	/**
	 * 初始化界面操作的方法
	 */
	private void setControlObjects() {

		mLocalButton.setOnClickListener(mButtonClickListener);
		mCityListButton.setOnClickListener(mButtonClickListener);
		mEditFinishButton.setOnClickListener(mButtonClickListener);
		mAllSelectButton.setOnClickListener(mButtonClickListener);
		mDeleteSelectButton.setOnClickListener(mButtonClickListener);
		mAllUpdateButton.setOnClickListener(mButtonClickListener);
		mAllStartButton.setOnClickListener(mButtonClickListener);
		mReturnButton.setOnClickListener(mButtonClickListener);
		// Each text change reruns the whole search against mAllCitys.
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchCity();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Taps toggle a row only in edit mode; otherwise the click is ignored here.
		mDownloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				if (mEditeMode) {
					CheckBox checkbox = (CheckBox) view
							.findViewById(R.id.itemCheckBox);
					boolean checkStatus = checkbox.isChecked();
					checkbox.setChecked(!checkStatus);
					// The checked state is stored on the entity because getLocalData reuses the
					// same objects from mAllEntity, so the mark survives the rebuild that
					// changeAllSelectedCheckbox triggers next.
					mEntityList.get(index).setChecked(!checkStatus ? true
							: false);
					mLocalInfoAdapter.setCheckStatus(mEntityList);
					changeAllSelectedCheckbox();
				}
			}
		});

	}

	/**
	 * 设置所需要注册的广播方法
	 */
	private void registBroadCast() {
		// All four actions go to one receiver, which dispatches on the action string.
		IntentFilter filter = new IntentFilter();
		filter.addAction(START_DOWNLOAD);
		filter.addAction(ITEM_BUTTON_CLICK);
		filter.addAction(DELETE_DOWNLOAD);
		filter.addAction(CHANGE_SELECT_ALL_BUTTON);
		mReceiver = new OffilineBroadcastReceiver();
		// From API 33 the flag overload is used, and RECEIVER_NOT_EXPORTED keeps other apps from
		// delivering to this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mActivity.registerReceiver(mReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mActivity.registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = (View) inflater.inflate(
				R.layout.fragment_lbs_offline_map_download, container, false);
		this.setInterceptTouchEvent(view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(LOG_TAG, "---界面加载初始化:----");
		// Views and the engine must exist before the receiver is registered and before mAllCitys
		// is read, since every load task and searchCity iterate mAllCitys.
		getControlObjects();
		setControlObjects();

		// 注册所需要用到的广播
		registBroadCast();
		// 获取全部城市(包括了分城市)
		mAllCitys = mOffline.getOfflineCityList();
		// A saved state means recreation; the restored flags choose whether to rerun a load or
		// redraw from the saved lists.
		if (savedInstanceState != null) {
			mDialogIsShowing = savedInstanceState
					.getBoolean("DialogIsShowing");
			mIsInLocal = savedInstanceState.getBoolean("mIsInLocal");
			mEditeMode = savedInstanceState.getBoolean("mEditeMode");
			mIsGetDataLoading = savedInstanceState
					.getBoolean("mIsGetDataLoading");
			mIsRefreshLoading = savedInstanceState
					.getBoolean("mIsRefreshLoading");
			mEntityList = savedInstanceState
					.<MapDownloadCityInfoEntity> getParcelableArrayList("mEntityList");
			mAllEntity = savedInstanceState
					.<MapDownloadCityInfoEntity> getParcelableArrayList("mAllEntity");
			mDataModel = savedInstanceState.<DataModel> getParcelableArrayList("mDataModel");
			changeView();
			// The getData task appends to mAllEntity, so the restored list is cleared first to
			// avoid duplicate entries.
			if (mIsGetDataLoading) {
				mAllEntity.clear();
				initData();
			} else {
				// A refresh that was cut off is restarted; it rebuilds mDataModel and redraws
				// through mHander.
				if (mIsRefreshLoading) {
					refreshData();
				} else {
					// No load was pending, so the pane is redrawn from the restored lists without
					// querying the engine again.
					if (mIsInLocal) {
						mLocalInfoAdapter.setEditeMode(mEditeMode);
						notifyLocalData(false);
						changeAllSelectedCheckbox();
					} else {
						// The city-list redraw goes through the same handler a refresh uses, which
						// also dismisses any loading dialog.
						mHander.sendEmptyMessage(1);
					}
				}
			}
			// Reopens the delete confirmation that was showing before recreation.
			if (mDialogIsShowing) {
				createDialog();
			}
		} else {
			initData();
		}

	}

	@Override
	public void onResume() {
		// Cleared here so engine callbacks refresh the UI again after resuming.
		mInDestroy = false;
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private boolean mInDestroy = false;

	@Override
	public void onDestroy() {
		// Set before teardown so onGetOfflineMapState stops touching the UI for progress callbacks
		// that arrive during destruction.
		mInDestroy = true;
		super.onDestroy();
		// The receiver was registered on the activity, so it is unregistered there.
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
		}
		if (mOffline != null) {
			mOffline.destroy();
		}
		dismissLoadDialog();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys must match the reads in onActivityCreated; the entity lists and mDataModel go
		// in as Parcelable lists.
		outState.putBoolean("DialogIsShowing", mDialogIsShowing);
		outState.putBoolean("mIsInLocal", mIsInLocal);
		outState.putBoolean("mEditeMode", mEditeMode);
		outState.putBoolean("mIsRefreshLoading", mIsRefreshLoading);
		outState.putBoolean("mIsGetDataLoading", mIsGetDataLoading);
		outState.putParcelableArrayList("mEntityList", mEntityList);
		outState.putParcelableArrayList("mAllEntity", mAllEntity);
		outState.putParcelableArrayList("mDataModel", mDataModel);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化界面数据
	 */
	private void initData() {
		// The dialog is shown after the task starts; onPostExecute closes it when loading ends.
		mAnsy = new AsyncTry();
		mAnsy.execute("getData");
		mIsGetDataLoading = true;
		showLoadDialog();
	}

	/**
	 * 刷新界面数据
	 */
	private void refreshData() {
		// 重新刷新各部分数据
		mAnsy = new AsyncTry();
		Log.i(LOG_TAG, "---execute  refreshCityData----");
		mAnsy.execute("refreshCityData");
		mIsRefreshLoading = true;
		showLoadDialog();
	}

	/**
	 * 开始离线下载的方法
	 * 
	 * @param cityId
	 */
	public void start(final int cityId) {

		// Each call runs the engine start on its own thread; the result is only logged, and list
		// updates come from progress callbacks or the caller's own refresh.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean result = mOffline.start(cityId);
					Log.i(LOG_TAG,
							"---start download cityId:----" + cityId
									+ "---result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 暂停离线下载的方法
	 * 
	 * @param cityId
	 */
	public void pause(final int cityId) {
		// Runs the engine pause off the calling thread, then asks mLocalHander to reload the local
		// list, because views may only be changed from the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean result = mOffline.pause(cityId);
					Log.i(LOG_TAG, "---pause result:----" + result);
					mLocalHander.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 离线地图删除方法
	 * 
	 * @param cityid
	 */
	public void remove(int cityid) {
		// Runs synchronously and only logs the result; callers reload the local list afterwards.
		boolean result = mOffline.remove(cityid);
		Log.i(LOG_TAG, "---remove result:----" + result);
	}

	/**
	 * 获取离线信息的方法
	 * 
	 * @param cityId
	 * @return 离线地图需要更新的城市的信息
	 */
	private MKOLUpdateElement getUpdateInfo(int cityId) {
		// Returns null both when the engine has no info for the city and when the query throws;
		// callers treat null as nothing to do.
		MKOLUpdateElement result = null;
		try {
			result = mOffline.getUpdateInfo(cityId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 搜索城市
	 */
	public void searchCity() {
		// The result list is looked up on every call and a new adapter is attached for each query.
		String inputCityName = mSearchEditText.getText().toString();
		ListView lv = (ListView) mActivity.findViewById(R.id.serchcityResultlist);
		// Empty input restores the expandable city list and hides the result list.
		if (0 != inputCityName.length()) {
			mCitylistExpandableListView.setVisibility(View.GONE);
			lv.setVisibility(View.VISIBLE);
			ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();

			Log.i(LOG_TAG, "---城市搜索输入的城市名:----" + inputCityName);
			for (MKOLSearchRecord record : mAllCitys) {
				// For a cityType 1 record only its child cities are matched, never the record
				// itself.
				if (record.cityType == 1) {
					ArrayList<MKOLSearchRecord> childCities = new ArrayList<MKOLSearchRecord>();
					childCities = record.childCities;
					for (MKOLSearchRecord ch : childCities) {
						// indexOf == 0 is a prefix match: input "Sh" matches "Shanghai" but not
						// "Yangshuo".
						if (ch.cityName.indexOf(inputCityName) == 0) {
							records.add(ch);
						}
					}
				} else {
					if (record.cityName.indexOf(inputCityName) == 0)
						records.add(record);
				}
			}
			OfflineMapSearchResultAdapter searchAdapter = new OfflineMapSearchResultAdapter(
					mActivity, R.layout.list_item_lbs_offline_map_city_info);
			List<MapDownloadCityInfoEntity> list = new ArrayList<MapDownloadCityInfoEntity>();
			for (MKOLSearchRecord r : records) {
				MapDownloadCityInfoEntity entity = getMapDownloadCityInfoEntity(r);
				list.add(entity);
			}
			searchAdapter.setDate(list);
			lv.setAdapter(searchAdapter);
			searchAdapter.notifyDataSetChanged();
		} else {
			mCitylistExpandableListView.setVisibility(View.VISIBLE);
			lv.setVisibility(View.GONE);
		}
	}

	/**
	 * 将界面重置到原始状态
	 */
	private void changeView() {
		// Only switches visibility, colours and labels from mIsInLocal and mEditeMode; no data is
		// reloaded here.
		if (mIsInLocal) {
			mLocalLayout.setVisibility(View.VISIBLE);
			mCityListLayout.setVisibility(View.GONE);
			mEditFinishButton.setVisibility(View.VISIBLE);
			mTitleLayout.setBackgroundResource(R.drawable.offline_title_bk);
			mLocalButton.setTextColor(getResources().getColor(R.color.white));
			mCityListButton.setTextColor(getResources().getColor(
					R.color.common_focus_color));

			if (mEditeMode) {
				mEditFinishButton.setText(getResources().getString(
						R.string.lbs_title_finish));
				mLocalButtonEditeLayout.setVisibility(View.VISIBLE);
				mLocalButtonLayout.setVisibility(View.GONE);

			} else {
				mEditFinishButton.setText(getResources().getString(
						R.string.lbs_title_edit));
				mLocalButtonEditeLayout.setVisibility(View.GONE);
				mLocalButtonLayout.setVisibility(View.VISIBLE);
			}

		} else {
			mLocalLayout.setVisibility(View.GONE);
			mCityListLayout.setVisibility(View.VISIBLE);
			mEditFinishButton.setVisibility(View.GONE);
			mTitleLayout.setBackgroundResource(R.drawable.offline_title_city_bk);
			mLocalButton.setTextColor(getResources().getColor(
					R.color.common_focus_color));
			mCityListButton.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * 批量设置选框的方法
	 * 
	 * @param checked
	 *            是否选中
	 * @return 更新后的数据
	 */
	public ArrayList<MapDownloadCityInfoEntity> getCheckStatus(boolean checked) {

		// Sets every local entity in place and returns mEntityList itself, which callers hand
		// straight to the adapter.
		for (int i = 0; i < mEntityList.size(); i++) {
			mEntityList.get(i).setChecked(checked);
		}
		return mEntityList;
	}

	/**
	 * 获取本地数据
	 */
	public void getLocalData() {

		// A null result from the engine is treated as an empty list, which leaves the local list
		// empty.
		List<MKOLUpdateElement> updateElementList = mOffline.getAllUpdateInfo();
		if (updateElementList == null)
			updateElementList = new ArrayList<MKOLUpdateElement>();
		mEntityList = new ArrayList<MapDownloadCityInfoEntity>();
		// The order follows mAllEntity, not the engine: with mAllEntity [A, B, C] and update info
		// for C and A, mEntityList becomes [A, C]; a city missing from mAllEntity never appears.
		for (MapDownloadCityInfoEntity entity : mAllEntity) {
			for (MKOLUpdateElement e : updateElementList) {
				if (e.cityID == entity.cityId) {
					entity.setGeoPt(e.geoPt);
					entity.setLevel(e.level);
					entity.setRatio(e.ratio);
					entity.setServersize(e.serversize);
					entity.setDownloadSize(e.size);
					entity.setStatus(e.status);
					entity.setUpdate(e.update);
					entity.setIsInUpdate(true);
					mEntityList.add(entity);
				}
			}
		}
	}

	/**
	 * 重新获取本地数据并同步到列表的选中状态
	 */
	private void synchronousCheckbox() {
		getLocalData();
		mLocalInfoAdapter.setCheckStatus(mEntityList);
	}

	/**
	 * 刷新本地列表
	 */
	public void notifyLocalData(boolean refreshFlag) {

		// With no local cities, all four bottom buttons are disabled and the edit button is hidden
		// below.
		if (mEntityList.size() == 0) {
			mAllSelectButton.setEnabled(false);
			mDeleteSelectButton.setEnabled(false);
			mAllUpdateButton.setEnabled(false);
			mAllStartButton.setEnabled(false);
		} else {
			mAllSelectButton.setEnabled(true);
			mDeleteSelectButton.setEnabled(true);
			mAllUpdateButton.setEnabled(true);
			mAllStartButton.setEnabled(true);

			if (mSelectAllFlag) {
				mAllSelectButton.setText(getResources().getString(
						R.string.favorite_poi_fragment_deselect_all));
			} else {
				mAllSelectButton.setText(getResources().getString(
						R.string.favorite_poi_fragment_select_all));
			}
		}

		mLocalInfoAdapter.setDate(mEntityList);
		mLocalInfoAdapter.setEditeMode(mEditeMode);
		// Progress refreshes pass true and keep the attached adapter; false attaches it again,
		// which is needed the first time the list is shown.
		if (!refreshFlag)
			mDownloadListView.setAdapter(mLocalInfoAdapter);
		mLocalInfoAdapter.notifyDataSetChanged();
		if (mEntityList != null && mEntityList.size() != 0) {
			mEditFinishButton.setVisibility(View.VISIBLE);
		} else {
			mEditFinishButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取当前的城市
	 * 
	 * @return 城市列表中的城市实体
	 */
	private MKOLSearchRecord getCurrentCityRecord() {
		// Starts as an empty record, so the caller always gets a non-null record even when nothing
		// matches.
		MKOLSearchRecord currentCity = new MKOLSearchRecord();
		// 获取离线列表中的当前城市
		MapViewFragment mapView = ((LbsActivity)mActivity).getMapViewFragment();
		String currCity = mapView.getCurrCity();
		String code = CXApplication.getInstance().getCurrentLocation().getCityCode();
		Log.i(LOG_TAG, "取得的当前城市为：" +currCity+"---code:"+ code);
		// When the map view reports no current city, a default name and a fixed code are used
		// instead of the located city code.
		if (currCity == null || "".equals(currCity)) {
			currCity = mActivity.getString(R.string.lbs_offline_map_current_default_city);
			code = "289";
			Log.i(LOG_TAG, "当前定位未成功，暂时使用缺省值：上海市");
		}
		// Only top-level records are searched, and the first record whose ID matches the code or
		// whose name matches wins.
		ArrayList<MKOLSearchRecord> allRecords = mOffline.getOfflineCityList();
		for (MKOLSearchRecord record : allRecords) {
			if (code.equals(String.valueOf(record.cityID))
					|| currCity.equals(record.cityName)) {
				currentCity = record;
				Log.i(LOG_TAG, "在离线城市中找到当前城市：" + currentCity.cityName
						+ "----cityID:" + currentCity.cityID);
				break;
			}
		}
		return currentCity;
	}

	/**
	 * 更新界面数据的方法
	 */
	public void updateView() {

		// Called from AsyncTry off the main thread; it rebuilds mDataModel from scratch in display
		// order.
		mHotCitys = mOffline.getHotCityList();
		mLocalUpadate = mOffline.getAllUpdateInfo();

		MKOLSearchRecord currentCity = getCurrentCityRecord();
		// Rows in order: current-city title (type 1), current city (type 0), hot-city title, one
		// row per hot city, national title, then one row per top-level city.
		mDataModel.clear();
		DataModel model1 = new DataModel();
		MapDownloadCityInfoEntity parent1 = new MapDownloadCityInfoEntity();
		List<MapDownloadCityInfoEntity> childList1 = new ArrayList<MapDownloadCityInfoEntity>();
		parent1.title = mActivity
				.getString(R.string.lbs_offline_map_current_city_text);
		model1.type = 1;
		model1.parent = parent1;
		model1.childList = childList1;
		mDataModel.add(model1);
		Log.i(LOG_TAG, "标题栏：当前城市 加载完毕");

		DataModel model2 = new DataModel();
		MapDownloadCityInfoEntity parent2 = new MapDownloadCityInfoEntity();
		List<MapDownloadCityInfoEntity> childList2 = new ArrayList<MapDownloadCityInfoEntity>();

		parent2 = getMapDownloadCityInfoEntity(currentCity);
		model2.type = 0;
		model2.parent = parent2;
		model2.childList = childList2;
		mDataModel.add(model2);
		Log.i(LOG_TAG, "数据栏：当前城市 加载完毕");
		DataModel model3 = new DataModel();
		MapDownloadCityInfoEntity parent3 = new MapDownloadCityInfoEntity();
		List<MapDownloadCityInfoEntity> childList3 = new ArrayList<MapDownloadCityInfoEntity>();
		parent3.title = mActivity
				.getString(R.string.lbs_offline_map_hot_city_text);
		model3.type = 1;
		model3.parent = parent3;
		model3.childList = childList3;
		mDataModel.add(model3);
		Log.i(LOG_TAG, "标题栏：热门城市 加载完毕");
		List<MapDownloadCityInfoEntity> childList4 = new ArrayList<MapDownloadCityInfoEntity>();
		for (MKOLSearchRecord record : mHotCitys) {
			DataModel model = new DataModel();
			MapDownloadCityInfoEntity parent = new MapDownloadCityInfoEntity();
			parent = getMapDownloadCityInfoEntity(record);
			model.type = 0;
			model.parent = parent;
			model.childList = childList4;
			mDataModel.add(model);
		}
		Log.i(LOG_TAG, "数据栏：热门城市 加载完毕");
		DataModel model5 = new DataModel();
		MapDownloadCityInfoEntity parent5 = new MapDownloadCityInfoEntity();
		List<MapDownloadCityInfoEntity> childList5 = new ArrayList<MapDownloadCityInfoEntity>();
		parent5.title = mActivity
				.getString(R.string.lbs_offline_map_national_text);
		model5.type = 1;
		model5.parent = parent5;
		model5.childList = childList5;
		mDataModel.add(model5);
		Log.i(LOG_TAG, "标题栏：全国 加载完毕");
		// A record with no child cities becomes a type 0 row; a record with children becomes a
		// type 2 group.
		for (MKOLSearchRecord record : mAllCitys) {
			DataModel model = new DataModel();
			MapDownloadCityInfoEntity parent = new MapDownloadCityInfoEntity();
			parent = getMapDownloadCityInfoEntity(record);
			MapDownloadCityInfoEntity province = new MapDownloadCityInfoEntity();
			province = getMapDownloadCityInfoEntity(record);
			model.parent = parent;
			List<MapDownloadCityInfoEntity> convertedChildList = new ArrayList<MapDownloadCityInfoEntity>();
			List<MKOLSearchRecord> searchRecordList = record.childCities;
			List<MapDownloadCityInfoEntity> childList6 = new ArrayList<MapDownloadCityInfoEntity>();
			int childDownloadCount = 0;
			// Single cities keep an empty child list and a downloaded count of 0.
			if (searchRecordList == null || searchRecordList.size() == 0) {
				model.type = 0;
			} else {
				int childIndex = 0;
				for (MKOLSearchRecord r : searchRecordList) {
					if (childIndex == 0) {
						// The first child is a second conversion of the province record renamed
						// for the whole province, so the parent row keeps its own name.
						province.setCityName("全省地图");
						childList6.add(province);
					}
					childIndex++;
					MapDownloadCityInfoEntity infoEntity = getMapDownloadCityInfoEntity(r);
					childList6.add(infoEntity);
					// Counts children whose status is 4: a group with three children, two of them
					// at status 4, gets four child entries and a count of 2.
					if (4 == infoEntity.status) {
						childDownloadCount++;
					}
				}
				model.type = 2;
			}
			parent.childDownloadedCount = childDownloadCount;
			model.childList = childList6;
			mDataModel.add(model);
		}
		Log.i(LOG_TAG, "updateView...获得mDataModel size:" + mDataModel.size());
	}

	public MapDownloadCityInfoEntity getMapDownloadCityInfoEntity(
			MKOLSearchRecord record) {
		// Builds a fresh entity from the record's base fields, then overlays download progress
		// from the first matching update info and marks it in update.
		MapDownloadCityInfoEntity entity = new MapDownloadCityInfoEntity();
		entity.cityId = record.cityID;
		entity.cityName = record.cityName;
		entity.cityType = record.cityType;
		entity.size = record.size;
		ArrayList<MapDownloadCityInfoEntity> entityList = new ArrayList<MapDownloadCityInfoEntity>();
		// Queries the engine's full update list on every call, so converting N cities scans it N
		// times.
		List<MKOLUpdateElement> updateElementList = mOffline.getAllUpdateInfo();
		if (null != updateElementList) {
			for (MKOLUpdateElement e : updateElementList) {
				if (record.cityID == e.cityID) {
					entity.setGeoPt(e.geoPt);
					entity.setLevel(e.level);
					entity.setRatio(e.ratio);
					entity.setServersize(e.serversize);
					entity.setDownloadSize(e.size);
					entity.setStatus(e.status);
					entity.setUpdate(e.update);
					entity.setIsInUpdate(true);
					break;
				}
			}
		}
		return entity;
	}

	/**
	 * 同步checkbox的方法
	 */
	public void changeAllSelectedCheckbox() {
		// Reloads local data first, then checks every entry in the adapter: three entries with two
		// checked gives false.
		boolean result = true;
		synchronousCheckbox();
		List<MapDownloadCityInfoEntity> list = mLocalInfoAdapter
				.getCheckStatus();
		for (MapDownloadCityInfoEntity e : list) {
			if (!e.isChecked()) {
				result = false;
				break;
			}
		}
		// An empty list leaves the loop's result true, so this case is forced to false.
		if (mEntityList.size() == 0) {
			mSelectAllFlag = false;
		} else {
			if (result) {
				mSelectAllFlag = true;
			} else {
				mSelectAllFlag = false;
			}
		}
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Engine callback: for download updates the state argument is the city ID, and for new
		// offline data it is a count.
		switch (type) {
		case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {
			// The local list is redrawn without reattaching the adapter, and only while the
			// fragment is not being destroyed and the city has update info.
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			if (!mInDestroy && update != null) {
				String updateState = String.format("%s : %d%%",
						update.cityName, update.ratio);
				Log.i(LOG_TAG, "---下载进度更新:----" + updateState);
				getLocalData();
				notifyLocalData(true);
			}
		}
			break;
		case MKOfflineMap.TYPE_NEW_OFFLINE:
			Log.d(LOG_TAG,
					String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}

	/**
	 * 创建对话的方法
	 */
	public void createDialog() {
		// This local dialog shadows the field of the same name; both listeners close over the
		// local instance.
		final ConfrimNoTitleDialog mConfirmDialog = new ConfrimNoTitleDialog(mActivity);
		mConfirmDialog.setContent(R.string.confirm_dialog_title_offline_map_clear);
		// Cancel drops all pending city IDs without removing anything.
		mConfirmDialog.setOnCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				mCityIdInDialog.clear();
				mDialogIsShowing = false;
			}
		});
		// Confirm removes every pending city, reloads and redraws the local list, then recomputes
		// the select-all flag against the shorter list.
		mConfirmDialog.setOnConfirmClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mConfirmDialog.dismiss();
				for (Integer cityId : mCityIdInDialog) {
					remove(cityId);
				}
				getLocalData();
				notifyLocalData(true);
				mCityIdInDialog.clear();
				mDialogIsShowing = false;
				changeAllSelectedCheckbox();
			}
		});
		mConfirmDialog.show();
	}
	protected void showLoadDialog() {
		// Created once and reused; it is shown only when not already visible, so overlapping loads
		// share one dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(mActivity);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(mActivity.getString(R.string.lbs_offline_map_loading_tip));
			// Cancelable, so the user can close it with back while the task keeps running.
			mProgressDialog.setCancelable(true);
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void dismissLoadDialog() {
		// Both flags are cleared whichever load finished, so state saved afterwards will not
		// restart either load.
		mIsGetDataLoading = false;
		mIsRefreshLoading = false;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * The string argument picks the job, and the returned code tells onPostExecute how to finish;
	 * any other argument yields -1, which neither case handles.
	 */
	class AsyncTry extends AsyncTask<String, ProgressDialog, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			int result = -1;
			// Fills mAllEntity with every leaf city, then builds the local list and the city-list
			// model: result 1.
			if ("getData".equals(params[0])) {
				// Children of cityType 1 records are added in place of the record itself, matching
				// the flattening in searchCity.
				for (MKOLSearchRecord r : mAllCitys) {
					if (r.cityType == 1) {
						ArrayList<MKOLSearchRecord> childCities = new ArrayList<MKOLSearchRecord>();
						childCities = r.childCities;
						for (MKOLSearchRecord ch : childCities) {
							mAllEntity.add(getMapDownloadCityInfoEntity(ch));
						}
					} else {
						mAllEntity.add(getMapDownloadCityInfoEntity(r));
					}
				}
				getLocalData();
				updateView();
				result = 1;
			} else if ("refreshCityData".equals(params[0])) {
				Log.i(LOG_TAG, "准备updateView...");
				updateView();
				result = 2;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Skips all UI work when the fragment is no longer attached to an activity.
			if (!OfflineMapDownloadFragment.this.isAdded()) {
				return;
			}
			// Result 1 shows the local list and closes the dialog; result 2 redraws the city list
			// through mHander, which closes the dialog.
			switch (result) {
			case 1:
				notifyLocalData(false);
				dismissLoadDialog();
				break;
			case 2:
				Log.i(LOG_TAG, "onPostExecute result 2");
				mHander.sendEmptyMessage(1);
				break;
			}
		}
	}

	/**
	 * 内部类，按钮监听
	 * 
	 */
	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener serves all eight buttons and dispatches on the view ID.
			switch (v.getId()) {
			// Closing goes through the activity, which removes the top fragment.
			case R.id.offline_map_title_layout_returnButton:
				Log.i(LOG_TAG, "---点击返回:----");
				mActivity.closePopFragmentOnTop();
				break;
			// Switching to the local pane reloads from the engine, reattaches the adapter and
			// recomputes the select-all flag.
			case R.id.offline_map_buttonTitle_layout_localButton:
				Log.i(LOG_TAG, "---点击本地:----");
				mIsInLocal = true;
				changeView();
				// 切换至本地
				getLocalData();
				// 刷新本地列表
				notifyLocalData(false);
				changeAllSelectedCheckbox();
				break;
			// Every switch to the city list starts a new refresh task with its loading dialog.
			case R.id.offline_map_buttonTitle_layout_cityListButton:
				Log.i(LOG_TAG, "---点击城市列表:----");
				mIsInLocal = false;
				changeView();
				// 刷新城市列表
				refreshData();
				break;
			// Toggles edit mode and tells the adapter, which draws or hides the row checkboxes.
			case R.id.offline_map_title_layout_edit_finish:
				if (mEditeMode) {
					mEditeMode = false;
				} else {
					mEditeMode = true;
				}
				changeView();
				mLocalInfoAdapter.setEditeMode(mEditeMode);
				mLocalInfoAdapter.notifyDataSetChanged();
				break;
			case R.id.offline_local_allStartButton:
				Log.i(LOG_TAG, "---点击全部开始:----");
				// In pause mode, cities that are downloading or waiting are paused and the label
				// goes back to start.
				if (mPauseAllFlag) {
					mPauseAllFlag = false;
					mAllStartButton.setText(mActivity.getResources().getString(
							R.string.lbs_offline_map_local_all_start));
					// 全部暂停：将正在下载或等待下载的城市都暂停
					List<MKOLUpdateElement> updateElementList = mOffline
							.getAllUpdateInfo();
					if (null != updateElementList) {
						for (MKOLUpdateElement e : updateElementList) {
							if (e.status == MKOLUpdateElement.DOWNLOADING
									|| e.status == MKOLUpdateElement.WAITING) {
								pause(e.cityID);
							}
						}
						getLocalData();
						notifyLocalData(true);
					}

				} else {
					// Starts every city at status 3 and every city whose status is not 1, 2 or 4
					// that has no pending update. Status 3 with an update is started, while status
					// 4 is skipped with or without an update.
					mPauseAllFlag = true;
					mAllStartButton.setText(mActivity.getResources().getString(
							R.string.lbs_offline_map_local_all_pause));
					// 全部开始：开始已暂停的城市，以及不在下载、等待、已完成状态且无更新的城市
					List<MKOLUpdateElement> ulist = mOffline.getAllUpdateInfo();
					if (null != ulist) {
						for (MKOLUpdateElement e : ulist) {
							// The list is redrawn right after the worker threads are spawned, so
							// statuses shown may not yet reflect the new requests.
							if (e.status == 3
									|| !(e.status == 1
									|| e.status == 2
									|| e.status == 4
									|| e.update)) {
								start(e.cityID);
							}
						}
						getLocalData();
						notifyLocalData(true);
					}
				}
				break;
			// Starts every local city that the engine flags as having an update.
			case R.id.offline_local_allUpdateButton:
				Log.i(LOG_TAG, "---点击全部更新:----");
				List<MKOLUpdateElement> updateList = mOffline.getAllUpdateInfo();
				if (null != updateList) {
					for (MKOLUpdateElement e : updateList) {
						if (e.update) {
							start(e.cityID);
						}
					}
					getLocalData();
					notifyLocalData(true);
				}
				break;
			// Checks or clears every local entry in one pass, then flips the label and the flag to
			// match.
			case R.id.offline_local_allSelectButton:
				Log.i(LOG_TAG, "---点击全部选择:----");
				if (mSelectAllFlag) {
					mAllSelectButton
							.setText(getResources()
									.getString(R.string.favorite_poi_fragment_select_all));
					mLocalInfoAdapter.setCheckStatus(getCheckStatus(false));
					mSelectAllFlag = false;

				} else {
					mAllSelectButton
							.setText(getResources()
									.getString(R.string.favorite_poi_fragment_deselect_all));
					mLocalInfoAdapter.setCheckStatus(getCheckStatus(true));
					mSelectAllFlag = true;

				}
				mLocalInfoAdapter.notifyDataSetChanged();
				break;
			// Collects the IDs of checked entries into the pending list that the confirmation
			// dialog acts on.
			case R.id.offline_local_deleteButton:
				Log.i(LOG_TAG, "---点击删除:----");
				// 提示消息框
				List<MapDownloadCityInfoEntity> list = mLocalInfoAdapter
						.getCheckStatus();
				if (null != list && list.size() > 0) {
					for (MapDownloadCityInfoEntity e : list) {
						if (e.isChecked()) {
							mCityIdInDialog.add(e.cityId);
						}
					}
				}
				// With nothing checked, a toast asks the user to choose and no dialog opens.
				if (mCityIdInDialog.size() == 0) {
					// 请选择要删除的项
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.lbs_offline_map_please_select_delete_city),
							Toast.LENGTH_SHORT).show();
				} else {
					createDialog();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * One row of the city-list model, made Parcelable so mDataModel can be saved in the instance
	 * state bundle.
	 */
	public static class DataModel implements Serializable, Parcelable {
		private static final long serialVersionUID = -5819326063879776241L;
		public MapDownloadCityInfoEntity parent = new MapDownloadCityInfoEntity();
		public List<MapDownloadCityInfoEntity> childList = new ArrayList<MapDownloadCityInfoEntity>();
		public int type;
		
		public DataModel () {
			
		}

		/**
		 * Reads fields in the same order writeToParcel writes them: type, parent, then the child
		 * array.
		 */
		public DataModel(Parcel in) {
			type = in.readInt();
			parent = (MapDownloadCityInfoEntity) in
					.readParcelable(MapDownloadCityInfoEntity.class
							.getClassLoader());
			Parcelable[] childArray = in
					.readParcelableArray(MapDownloadCityInfoEntity.class
							.getClassLoader());
			// Arrays.asList gives a fixed-size list, so a restored childList cannot have items
			// added or removed.
			childList = Arrays.asList(Arrays.copyOf(childArray,
					childArray.length, MapDownloadCityInfoEntity[].class));
		}

		@Override
		public int describeContents() {
			return 0;
		}
		
		/**
		 * Required so getParcelableArrayList can rebuild DataModel objects when the state is
		 * restored.
		 */
		public static final Parcelable.Creator<DataModel> CREATOR=new
				Parcelable.Creator<DataModel>() {
			
			@Override
			public DataModel createFromParcel(Parcel in) {
				return new DataModel(in);
			}

			@Override
			public DataModel[] newArray(int size) {
				return new DataModel[size];
			}

		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order of these writes must match the reads in the Parcel constructor.
			dest.writeInt(type);
			dest.writeParcelable(parent, flags);
			dest.writeParcelableArray(childList.toArray(new MapDownloadCityInfoEntity[childList.size()]), flags);
		}

	}

	private class OffilineBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action string picks the handler; the city ID comes from the extras.
			String strAction = intent.getAction();
			Bundle bundle = intent.getExtras();
			// Intents without extras are ignored; a missing cityID reads as 0.
			if (null != bundle) {
				int cityID = bundle.getInt("cityID");
				String cityName = bundle.getString("cityName");
				Log.i(LOG_TAG, "---get Action----" + strAction);
				if (START_DOWNLOAD.equals(strAction)) {
					Log.i(LOG_TAG, "---收到广播城市列表开始:----");
					// 点击城市列表下载按钮
					start(cityID);

				} else if (ITEM_BUTTON_CLICK.equals(strAction)) {
					// Toggles a local row by status: an update or status 3 starts it, status 1 or
					// 2 pauses it, and any other status starts it again.
					MKOLUpdateElement info = getUpdateInfo(cityID);
					if (info == null) {
						return;
					}
					Log.i(LOG_TAG, "info.status:----" + info.status);
					// With no update info for the city, the method returns before any list
					// refresh.
					if (info.update || info.status == 3) {// 更新或是暂停的时候表示重新开始
						Log.i(LOG_TAG, "---收到广播本地开始继续下载:----");
						start(cityID);

					} else if (info.status == 1 || info.status == 2) { // 下载状态的情况是
						// 正在下载：1和等待下载：2
						Log.i(LOG_TAG, "---收到广播本地暂停:----");
						pause(cityID);
					} else {
						Log.i(LOG_TAG, "---可能是出错的情况下继续下载:----");
						// 可能是出错的情况下
						start(cityID);
					}
					getLocalData();
					notifyLocalData(true);
				} else if (DELETE_DOWNLOAD.equals(strAction)) {
					Log.i(LOG_TAG, "---收到广播本地删除:----");
					// 点击本地的删除按钮
					mCityIdInDialog.add(cityID);
					createDialog();

				} else if (CHANGE_SELECT_ALL_BUTTON.equals(strAction)) {
					Log.i(LOG_TAG, "---收到点击checkbox时需要改变全选checkbox的广播:----");
					changeAllSelectedCheckbox();
				}
			}
		}
	}

	class RefreshLocalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message reloads the local list and keeps the attached adapter.
			getLocalData();
			notifyLocalData(true);
		}
	}

	class RefreshDataHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// The first run attaches a new adapter holding mDataModel; later runs only hand it the
			// rebuilt model.
			OfflineMapCityInfoAdapter adapter = (OfflineMapCityInfoAdapter) mCitylistExpandableListView
					.getExpandableListAdapter();
			if (adapter == null) {
				adapter = new OfflineMapCityInfoAdapter(mActivity);
				adapter.setData(mDataModel);
				mCitylistExpandableListView.setAdapter(adapter);
			} else {
				adapter.setData(mDataModel);
			}
			Log.i(LOG_TAG, "notify adapter...");
			adapter.notifyDataSetChanged();
			// Closing the dialog here also clears both loading flags.
			dismissLoadDialog();
		}

	}

	@Override
	public boolean onBackPressed() {
		Log.i(LOG_TAG, "onBackPressed   hadIntercept:" + hadIntercept);
		// Returns true only when edit mode was on, consuming the press and turning edit mode off;
		// otherwise it returns false and leaves the press to the caller.
		hadIntercept = false;
		if (mEditeMode) {
			hadIntercept = true;
			mEditeMode = false;
			mLocalButtonEditeLayout.setVisibility(View.GONE);
			mLocalButtonLayout.setVisibility(View.VISIBLE);
			mEditFinishButton.setText(getResources().getString(
					R.string.lbs_title_edit));
			mLocalInfoAdapter.setEditeMode(mEditeMode);
			mLocalInfoAdapter.notifyDataSetChanged();
		}
		return hadIntercept;
	}
	
	@Override
	protected void updateArguments(Bundle data) {
	}
	
};
