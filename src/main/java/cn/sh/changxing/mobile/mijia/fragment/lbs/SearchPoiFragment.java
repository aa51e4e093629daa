/*
 * A keyword search screen for points of interest. While the input box is empty it shows saved
 * search history from the database; while it has text it asks Baidu's suggestion search for
 * keyword suggestions and lists them in place of the history. A search can start from the search
 * button, a history row or a suggestion row. Each one resets the shared result state and paging,
 * then asks SearchAroundPoiLogic for a nearby search at mLat/mLng (mSearchType 1) or a city
 * search, starting at page 0. Results come back as LBS event 1034 through Controller, or as
 * broadcasts handled by SearchFinishReceiver. Either path opens a list screen for MAX_COUNT_IN_MAP
 * or more results, and a map screen for fewer.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.SearchKeyHistoryAdapter;
import cn.sh.changxing.mobile.mijia.dialog.ConfrimNoTitleDialog;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchAroundPoiLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchPoiLogic;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.SearchPoiHistoryAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.SearchPoiHotwordsAdapter;
import cn.sh.changxing.mobile.mijia.view.widget.entity.PullToRefreshListViewCommonEntity;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiFragment extends FragmentEx implements OnGetSuggestionResultListener, ILBSEventListener
{
    // VIEW 相关
    private LbsActivity mActivity;
    
    /**
     * Static, so it is shared by every instance of this fragment; getControlObjects fills it from
     * the activity's map fragment, and the text watcher reads it to place suggestion requests.
     */
    public static BaiduMap mBaiduMap = null;
    // Title BAR
    TextView mSearchButton;     // 搜索
    ImageButton mReturnButton;  // 返回
    ImageView mClearContent;     // 清空输入框内容
    EditText mKeyEditText;      // 关键字输入框

    // 搜索历史列表
    ListView mHistoryListView;
    LinearLayout mHistoryListFooterView;
    TextView mClearHistoryTextView;
    SearchPoiHistoryAdapter mHistoryAdapter;
    
    // 关键字联想列表
    ListView mHotwordsListView;
    SearchPoiHotwordsAdapter mHotwordsAdapter;

    /**
     * One listener serves the return, clear and search views and tells them apart by view id.
     */
    ButtonClickListener mButtonClickListener = new ButtonClickListener();
    /**
     * Registered in registBroadcast and unregistered in onDestroy, which checks for null first in
     * case registration never ran.
     */
    SearchFinishReceiver mReceiver;

    // 逻辑
    SearchPoiLogic mSearchPoiLogic ;

    // 中间变量
    private String mStrKey;     // 关键字
    /**
     * Created in getControlObjects with this fragment as its result listener, and released in
     * onDestroy.
     */
    private SuggestionSearch mSuggestionSearch;
    /**
     * SearchFinishReceiver replaces this list and mPoiDetailList with the lists held by
     * mSearchPoiLogic, so they point to the same objects rather than to copies.
     */
    private ArrayList<PoiInfoEx> mPoiInfoExList = new ArrayList<PoiInfoEx>();      // 搜索结果
    private ArrayList<PoiInfoDetailEx> mPoiDetailList = new ArrayList<PoiInfoDetailEx>();      // 搜索结果
    /**
     * Rows of the history ListView map one-to-one to this list by position; getHistoryData
     * replaces it on every reload.
     */
    private List<String> mHistoryList = new ArrayList<String>();                // 搜索历史
    /**
     * Replaced by each suggestion result, and by an empty list when the input is cleared; a
     * suggestion click reads the key at the clicked position.
     */
    private List<SuggestionResult.SuggestionInfo> mSuggestionInfoList = new ArrayList<SuggestionResult.SuggestionInfo>();     // 搜索关键字联想

    View mHeaderView;
    View mFooterView;
    /**
     * Threshold for the result screen: with 5 or more results a list screen opens, so 4 results
     * open the map screen instead.
     */
    private final int MAX_COUNT_IN_MAP = 5;  // 地图列表页和结果列表页切换值
    /**
     * 1 selects a nearby search around mLat/mLng; any other value, including the default 2,
     * selects a city search. onResume overwrites it from the "searchType" argument, which also
     * defaults to 2.
     */
    private int mSearchType = 2;
    /**
     * Filled from the application's current location in setControlObjects and overwritten in
     * onResume when arguments exist; stays 0.0 if neither supplies a value.
     */
    private double mLat = 0.0;
    private double mLng = 0.0;
    int mPoiCount = 0;

    /**
     * Both actions are registered in registBroadcast, but SearchFinishReceiver acts only on
     * SEARCH_POI_FINISH.
     */
    private final String SEARCH_POI_FINISH = "cn.sh.cx.mobile.logic.lbs.search.poi.finish";
    private final String SEARCH_AROUND_POI_FINISH = "cn.sh.cx.mobile.logic.lbs.search.around.poi.finish";  // 周边检索

    // 增加标志位，标志是再次输入关键字进行检索还是由用户自点击联想词触发检索
    private boolean needSearchDetail = false;  // 是否需要发起详细检索
    /**
     * A one-shot switch: item clicks set it false just before calling setText, so the text watcher
     * skips one suggestion request and then sets it back to true.
     */
    private boolean mNeedHotwordsSearch = true;   // 是否需要发起联想词检索

    // 定义相关信息
    private ConfrimNoTitleDialog mDialog = null;    // 提示对话框---无title,两个按钮

    /**
     * Saved in onSaveInstanceState and read back in onActivityCreated, so the clear-history dialog
     * reopens after the fragment is recreated.
     */
    private boolean mDialogIsShowing = false;
    protected final String LOG_TAG = "SearchPoiFragment";
    protected DialogLoading mProgressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_lbs_search_poi, container, false);
        setInterceptTouchEvent(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Has to run first: setControlObjects, registBroadcast and getHistoryData all use the
        // activity reference and views that it assigns.
        getControlObjects();
        setControlObjects();
        registBroadcast();
        
        // 获取历史记录
        getHistoryData();
        
        // 输入法控制
        InputMethodManager inputManager = (InputMethodManager)mKeyEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        // The input box was given focus in getControlObjects, so the soft keyboard opens on it.
        inputManager.showSoftInput(mKeyEditText, 0);
        
        // Reopen the clear-history dialog if it was open when state was saved.
        if(savedInstanceState != null) {
            // 恢复对话框显示状态
            mDialogIsShowing = savedInstanceState.getBoolean("DialogIsShowing");
            if(mDialogIsShowing) {
                createDialog();
            }
        }
        
        // Registers for LBS events that arrive in handleLBSEvent; onDetach removes the
        // registration.
        Controller.getInstance().regesterLBSEvent(this);
    }
    
    @Override
    public void onResume()
    {
        // 更新SearchButton状态---是否可用
        changeSearchButtonStatus();
        
        // Arguments are read on every resume, so a bundle here replaces the type and coordinates
        // that setControlObjects took from the current location. Filling in the key runs the text
        // watcher, which requests suggestions because mNeedHotwordsSearch is true at that point.
        Bundle bundle = getArguments();
        Log.i("SearchPoiFragment", "onResume... ");
        if(bundle != null) {
            String key = bundle.getString("searchKey");
            mSearchType = bundle.getInt("searchType", 2);
            // getDouble returns 0.0 for a missing key, so a bundle without "lat" or "lng" resets
            // the coordinates to 0.0.
            mLat = bundle.getDouble("lat");
            mLng = bundle.getDouble("lng");
            Log.i("SearchPoiFragment", "onResume... mSearchType:" + mSearchType + "---mLat:" + mLat + "---mLng:" + mLng);
            if(key != null) {
                mKeyEditText.setText(key);
                // Moves the cursor to the end of the filled-in key, e.g. to position 4 for a
                // 4-character key.
                mKeyEditText.setSelection(key.length());
            }
        }
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        // mSearchPoiLogic is assigned only at the end of getControlObjects, hence the null check
        // before closing its loading dialog.
        if(mSearchPoiLogic != null)
        {
            mSearchPoiLogic.dismissLoadDialog();
        }
        
        Controller.getInstance().unRegesterLBSEvent(this);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters from the same activity that registerReceiver used in registBroadcast.
        if(mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }
        
        if (mSuggestionSearch != null)
        {
            mSuggestionSearch.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Saved before calling super so the flag is in the bundle that onActivityCreated receives
        // later.
        outState.putBoolean("DialogIsShowing", mDialogIsShowing);   // 保存Dialogtag
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDestroyView()
    {
        // 输入法控制
        InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the keyboard opened in onActivityCreated
        // is closed while the window token is still valid.
        im.hideSoftInputFromWindow(mKeyEditText.getWindowToken(), 2);
        super.onDestroyView();
    }
    
    @Override
    protected void updateArguments(Bundle data)
    {
    }
    
    @Override
    public void handleLBSEvent(Message msg)
    {
        // Only event 1034 is handled; any other code is ignored.
        switch (msg.what) {
        case 1034:
            // 关闭对话框
            SearchAroundPoiLogic.getInstance(mActivity).dismissLoadDialog();
            
            Bundle recBundle = (Bundle)msg.obj;
            // -10 marks a missing key. A count of 0 or less stops here: 0, -1 and -2 each show
            // their own toast, and any other value, such as -10, returns with no message.
            int pageCount = recBundle.getInt("TotalPageNum", -10);
            int curPage = recBundle.getInt("CurrentPageNum", -10);
            
            if(pageCount <= 0) {
                switch (pageCount) {
                case 0:
                    Toast.makeText(mActivity, R.string.lbs_search_result_is_null, Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(mActivity, R.string.lbs_search_result_allpoi_is_null, Toast.LENGTH_SHORT).show();
                    break;
                case -2:
                    Toast.makeText(mActivity, R.string.lbs_search_result_time_out, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
                return;
            }
            
            Bundle bundle = new Bundle();
            // Page numbers start at 0. With 3 pages, page 0 gives isFirstPage true and isLastPage
            // false, and page 2 gives isLastPage true.
            bundle.putBoolean("isFirstPage", curPage == 0 ? true : false);
            bundle.putBoolean("isLastPage", curPage == pageCount-1 ? true : false);
            bundle.putInt("TotalPageNum", pageCount);
            bundle.putString("keyWord", mStrKey);
            bundle.putDouble("lat", mLat);
            bundle.putDouble("lng", mLng);
            bundle.putInt("mLoadIndex", 0);
            bundle.putInt("search_type", mSearchType);

            // Decides on the size of the current page in SearchDataManage: 5 results open the
            // around-result list, 3 open the around-result map.
            if(SearchDataManage.getInstance().getPoiInfoListSize(curPage) >= MAX_COUNT_IN_MAP) {
                mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_LIST, LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_LIST.toString(),
                        bundle, true);
            } else {
                Log.i("SearchPoiFragment", "检索结果为5件以下，显示地图界面...");
                mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_IN_MAP, LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_IN_MAP.toString(),
                        bundle, true);
            }
            break;
        default:
            break;
        }
    }
    
    private void getControlObjects()
    {
        // Not null here, since this runs from onActivityCreated, after onCreateView returned the
        // layout.
        View view = getView();
        
        mActivity = (LbsActivity)getActivity();
        mBaiduMap = mActivity.getMapViewFragment().getBaiduMap();
        
        // 初始化建议搜索模块
        mSuggestionSearch = SuggestionSearch.newInstance();  
        // Suggestion results arrive in onGetSuggestionResult.
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        
        LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // title bar
        mSearchButton = (TextView)view.findViewById(R.id.search_poi_title_layout_searchButton);
        mReturnButton = (ImageButton)view.findViewById(R.id.search_poi_title_layout_returnButton);
        mClearContent = (ImageView)view.findViewById(R.id.btn_clearcontent);
        
        mHistoryListView = (ListView)view.findViewById(R.id.search_poi_history_listview);
        // Inflated with the ListView as parent for layout params but not attached; it is added as
        // a footer before getHistoryData sets the adapter.
        mHistoryListFooterView = (LinearLayout)inflater.inflate(R.layout.layout_lbs_search_poi_history_footer, mHistoryListView, false);
        mClearHistoryTextView = (TextView)mHistoryListFooterView.findViewById(R.id.search_poi_clearButton);
        mHistoryListView.addFooterView(mHistoryListFooterView);
        // 搜索历史列表---listView上面添加item点击事件
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions match mHistoryList because the footer has its own click listener.
                String key = mHistoryList.get(position);
                mStrKey = key;
                Log.i(LOG_TAG, "从历史记录开始检索，输入的key是：" + key);
                // Must be set before setText so the watcher skips the suggestion request that the
                // text change would otherwise send.
                mNeedHotwordsSearch = false;    // 不需要联想词检索
                mKeyEditText.setText(key);      // 替换EditText内容
                // Clears the previous result data and resets the shared page counter before a new
                // first-page search.
                initDataWhenFirstSearch();      // 初始化检索数据
                // Type 1 searches around mLat/mLng, and any other type searches the city, both
                // from page 0. handleLBSEvent closes the loading dialog when event 1034 arrives.
                if(mSearchType == 1) {
                    SearchDataManage.getInstance().clearAll();
                    SearchAroundPoiLogic.getInstance(mActivity).searchNormalAroundPoi(key, 0, new LatLng(mLat, mLng));
                    SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
                } else {
                    SearchDataManage.getInstance().clearAll();
                    SearchAroundPoiLogic.getInstance(mActivity).searchInCityPoi(key, 0);
                    SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
                }
            }
        });
        
        // footer view, add 事件
        mHistoryListFooterView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 点击弹出对话框
                createDialog();
            }
        });

        mHotwordsListView = (ListView)view.findViewById(R.id.search_poi_hotwords_listview);
        // 关键字联想列表---listView上面添加item点击事件
        mHotwordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Unlike a history click, a suggestion click saves its key to the history
                // database.
                String key = mSuggestionInfoList.get(position).key;
                mStrKey = key;
                Log.i(LOG_TAG, "从历史记录开始检索，输入的key是：" + key);
                insertKeyHistory(key);
                
                mNeedHotwordsSearch = false; // 区别于输入框正常输入---不需要发起联想词检索
                mKeyEditText.setText(key);      // 替换EditText内容
                initDataWhenFirstSearch();      // 初始化检索数据
                if(mSearchType == 1) {
                    SearchDataManage.getInstance().clearAll();
                    SearchAroundPoiLogic.getInstance(mActivity).searchNormalAroundPoi(key, 0, new LatLng(mLat, mLng));
                    SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
                } else {
                    SearchDataManage.getInstance().clearAll();
                    SearchAroundPoiLogic.getInstance(mActivity).searchInCityPoi(key, 0);
                    SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
                }
            }
        });
        
        // 关键字输入框---
        mKeyEditText = (EditText)view.findViewById(R.id.search_poi_title_layout_keyEditText);
        // Focus is requested here so the keyboard that onActivityCreated opens goes to this box.
        mKeyEditText.setFocusable(true);
        mKeyEditText.setFocusableInTouchMode(true);
        mKeyEditText.requestFocus();
        mKeyEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // 更改SearchButton状态
                changeSearchButtonStatus();
                // When the flag is false the change came from an item click's setText; only the
                // flag is reset, so the next real edit fetches suggestions again.
                if(mNeedHotwordsSearch) {   // 是否需要发起联想词检索
                    // 根据字符显示列表
                    String key = mKeyEditText.getText().toString();
                    // Text present: hide history and show suggestions. Text empty: show history
                    // and swap in an empty suggestion adapter so old suggestions don't remain.
                    if(!"".equals(key) && key != null) {
                        mHistoryListView.setVisibility(View.GONE);
                        mHotwordsListView.setVisibility(View.VISIBLE);
                    } else {
                        mHistoryListView.setVisibility(View.VISIBLE);
                        mHotwordsListView.setVisibility(View.GONE);
                        
                        mSuggestionInfoList = new ArrayList<SuggestionResult.SuggestionInfo>();
                        mHotwordsAdapter = new SearchPoiHotwordsAdapter(mActivity, R.layout.list_item_lbs_search_poi_hotwords, mSuggestionInfoList);
                        mHotwordsAdapter.setInputKey(mKeyEditText.getText().toString());
                        mHotwordsListView.setAdapter(mHotwordsAdapter);
                        mHotwordsAdapter.notifyDataSetChanged();
                    }
                    
                    // 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
                    SuggestionSearchOption option = new SuggestionSearchOption();
                    // Uses the map's center by default, or the map's location data when the map
                    // has any.
                    LatLng latlng = mBaiduMap.getMapStatus().target;
                    if(mBaiduMap.getLocationData() != null) {
                        latlng = new LatLng(mBaiduMap.getLocationData().latitude, mBaiduMap.getLocationData().longitude);
                    }
                    MapViewFragment mapView = mActivity.getMapViewFragment();
                    String currCity = mapView.getCurrCity();
                    // Falls back to a default city string resource when the map fragment has no
                    // current city.
                    if(currCity == null || "".equals(currCity)) {
                        currCity = mActivity.getString(R.string.lbs_offline_map_current_default_city);
                        Log.i(LOG_TAG, "当前定位未成功，暂时使用缺省值：上海市");
                    }
                    option.city(currCity).location(latlng).keyword(key);
                    // The request is asynchronous; onGetSuggestionResult replaces the suggestion
                    // adapter when the answer arrives.
                    mSuggestionSearch.requestSuggestion(option);
                } else {
                    // 重置标志,不需要发起联想词检索
                    mNeedHotwordsSearch = true;
                }
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            public void afterTextChanged(Editable s)
            {
            }
        });
        
        // This singleton supplies the result lists the receiver reads and the data that
        // initDataWhenFirstSearch clears.
        mSearchPoiLogic = SearchPoiLogic.getInstance(mActivity);
    }

    private void setControlObjects()
    {
        mSearchButton.setOnClickListener(mButtonClickListener);
        mReturnButton.setOnClickListener(mButtonClickListener);
        mClearContent.setOnClickListener(mButtonClickListener);
        // Sets the default search coordinates; they stay 0.0 when there is no location, and
        // onResume arguments may replace them.
        BDLocation location = CXApplication.getInstance().getCurrentLocation();
        if(location != null) {
            mLat = location.getLatitude();
            mLng = location.getLongitude();
        }
    }
    
    private void registBroadcast()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SEARCH_POI_FINISH);
        filter.addAction(SEARCH_AROUND_POI_FINISH);
        mReceiver = new SearchFinishReceiver();
        mActivity.registerReceiver(mReceiver, filter);
    }
    
    private class ButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // All three title-bar views share this listener, so the branch is chosen by view id.
            switch (v.getId()) {
            // 返回上一页
            case R.id.search_poi_title_layout_returnButton:
                mActivity.closePopFragmentOnTop();
                break;
            case R.id.btn_clearcontent:
                // 清空输入框
                mKeyEditText.setText("");
                break;
            case R.id.search_poi_title_layout_searchButton:
                // changeSearchButtonStatus enables this button only when there is text;
                // insertKeyHistory also skips an empty key.
                String key = mKeyEditText.getText().toString();
                mStrKey = key;
                insertKeyHistory(key);
                Log.i(LOG_TAG, "开始检索，输入的key是：" + key);
                
                // 初始化检索数据---清空集合并且重置页码
                initDataWhenFirstSearch();
                // 检索
                if(mSearchType == 1) {
                    SearchDataManage.getInstance().clearAll();
                    SearchAroundPoiLogic.getInstance(mActivity).searchNormalAroundPoi(key, 0, new LatLng(mLat, mLng));
                    SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
                } else {
                    SearchDataManage.getInstance().clearAll();
                    SearchAroundPoiLogic.getInstance(mActivity).searchInCityPoi(key, 0);
                    SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
                }
                break;
            default:
                break;
            }
        }
    }
    
    private class SearchFinishReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Boolean extras default to false, so a broadcast without "IsFirstLoad" is ignored,
            // and absent page flags are passed on as false.
            String strAction = intent.getAction();
            boolean flag = intent.getBooleanExtra("IsFirstLoad", false);
            boolean isLastPage = intent.getBooleanExtra("isLastPage", false);
            boolean isFirstPage = intent.getBooleanExtra("isFirstPage", false);
            // Only a first-load broadcast of SEARCH_POI_FINISH is handled;
            // SEARCH_AROUND_POI_FINISH is received but nothing happens.
            if(SEARCH_POI_FINISH.equals(strAction) && flag) {
                mPoiInfoExList = mSearchPoiLogic.mPoiInfoExList;
                mPoiDetailList = mSearchPoiLogic.mPoiDetailList;
                // When needSearchDetail is set, routing uses the detail list; otherwise it uses
                // the basic POI list.
                if(needSearchDetail) {  // 需要先进行详细检索
                    // 判断检索结果并跳转页面
                    if(mPoiDetailList ==null || mPoiDetailList.size() == 0) {
                        Log.i(LOG_TAG, "没有检索结果数据...");
                    } else if(mPoiDetailList.size() >= MAX_COUNT_IN_MAP) {  // 结果集 >= 5
                        Log.i(LOG_TAG, "检索结果为5件及以上，显示列表界面...");
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("PoiDetailList", mPoiDetailList);
                        bundle.putString("searchKey", mKeyEditText.getText().toString());
                        bundle.putBoolean("isFirstPage", isFirstPage);
                        bundle.putBoolean("isLastPage", isLastPage);
                        mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_POI_RESULT_LIST, LbsActivity.UIFragmentType.TYPE_POI_RESULT_LIST.toString(), bundle, true);
                    } else {    // 结果集 < 5
                        Log.i(LOG_TAG, "检索结果为5件以下，显示地图界面...");
                        Bundle bundle = new Bundle();
                        mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_POI_RESULT_IN_MAP, LbsActivity.UIFragmentType.TYPE_POI_RESULT_IN_MAP.toString(), bundle, true);
                    }
                } else {
                    // 判断检索结果并跳转页面
                    if(mPoiInfoExList ==null || mPoiInfoExList.size() == 0) {
                        Log.i(LOG_TAG, "没有检索结果数据...");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("PoiInfoExlList", mPoiInfoExList);
                        bundle.putString("searchKey", mKeyEditText.getText().toString());
                        bundle.putBoolean("isFirstPage", isFirstPage);
                        bundle.putBoolean("isLastPage", isLastPage);
                        
                        // The same bundle goes to either screen: e.g. 7 results open the list
                        // screen and 2 open the map screen.
                        if(mPoiInfoExList.size() >= MAX_COUNT_IN_MAP) {
                            Log.i(LOG_TAG, "检索结果为5件及以上，显示列表界面...");
                            mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_POI_RESULT_LIST, LbsActivity.UIFragmentType.TYPE_POI_RESULT_LIST.toString(), bundle, true);
                        } else {
                            Log.i(LOG_TAG, "检索结果为5件以下，显示地图界面...");
                            mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_POI_RESULT_IN_MAP, LbsActivity.UIFragmentType.TYPE_POI_RESULT_IN_MAP.toString(), bundle, true);
                        }
                    }
                }
            }
        }

    }

    /**
     * 获取历史记录并填充列表
     */
    private void getHistoryData()
    {
        // 从数据库取出历史记录
        SearchKeyHistoryAdapter adapter = new SearchKeyHistoryAdapter(mActivity);
        // Loads the history from the database and closes the connection straight away.
        mHistoryList = adapter.selectAllSearchHistory();
        adapter.dbClose();
        
        Log.i(LOG_TAG, "history size：" + mHistoryList.size());
        // With no history the footer is disabled, so its click cannot open the clear dialog, and
        // its text turns grey; otherwise it is enabled and shown in red.
        if(mHistoryList.size() == 0) {
            mHistoryListFooterView.setEnabled(false);
            mClearHistoryTextView.setTextColor(getResources().getColor(R.color.light_gray06)); 
        } else {
            mHistoryListFooterView.setEnabled(true);
            mClearHistoryTextView.setTextColor(getResources().getColor(R.color.search_his_clear_red)); 
        }
        
        // 填充历史列表
        mHistoryAdapter = new SearchPoiHistoryAdapter(mActivity, R.layout.list_item_lbs_search_poi_history, mHistoryList);
        mHistoryListView.setAdapter(mHistoryAdapter);
        mHistoryAdapter.notifyDataSetChanged();
    }
    
    /**
     * 添加当前关键字到历史记录
     * @param key
     */
    private void insertKeyHistory(String key)
    {
        // 保存到数据库
        if(!"".equals(key)) {
            // Empty keys are never stored; each insert opens and closes its own database adapter.
            SearchKeyHistoryAdapter adapter = new SearchKeyHistoryAdapter(mActivity);
            adapter.inseartSearchKeyHistory(key);
            adapter.dbClose();
        }
    }

    /**
     * 删除所有历史记录
     */
    private void deleteAllHistory()
    {
        // 删除数据库记录
        SearchKeyHistoryAdapter adapter = new SearchKeyHistoryAdapter(mActivity);
        // After the rows are removed, getHistoryData reloads the empty list and disables the
        // footer.
        adapter.removeAllSearchKeyHistory();
        adapter.dbClose();
        
        getHistoryData();
    }
    
    /**
     * 初始化检索数据
     */
    private void initDataWhenFirstSearch()
    {
        // 初始化检索结果集
        mSearchPoiLogic.clearData();
        // A static page counter shared with the pull-to-refresh lists; it is reset so a new search
        // starts at page 0.
        PullToRefreshListViewCommonEntity.mCurrentPage = 0; // 重置页码
        mSearchPoiLogic.mPoiInfoMap.clear();
    }

    /**
     * 联想关键字检索返回
     */
    @Override
    public void onGetSuggestionResult(SuggestionResult result)
    {
        // A null result or any error code produces an empty suggestion list instead of leaving the
        // old one in place.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.i(LOG_TAG, "结果出错或者结果为空...");
            mSuggestionInfoList = new ArrayList<SuggestionResult.SuggestionInfo>();
        } else {
            mSuggestionInfoList = result.getAllSuggestions();
        }
        //联想关键字列表
        mHotwordsAdapter = new SearchPoiHotwordsAdapter(mActivity, R.layout.list_item_lbs_search_poi_hotwords, mSuggestionInfoList);
        // Gives the adapter the current input text along with the new suggestion list.
        mHotwordsAdapter.setInputKey(mKeyEditText.getText().toString());
        mHotwordsListView.setAdapter(mHotwordsAdapter);
        mHotwordsAdapter.notifyDataSetChanged();
    }

    /**
     * 搜索按钮状态变化
     */
    private void changeSearchButtonStatus()
    {
        // With any text the search button is enabled and the clear icon shown; with none the
        // button is disabled and the icon hidden.
        if(mKeyEditText.getText().toString().length() > 0) {
            mSearchButton.setEnabled(true);
            mClearContent.setVisibility(View.VISIBLE);
        } else {
            mSearchButton.setEnabled(false);
            mClearContent.setVisibility(View.GONE);
        }
    }

    /**
     * 创建对话框
     */
    public void createDialog()
    {
        // Builds a new dialog on each call; both the footer click and the state restore in
        // onActivityCreated come here.
        mDialog = new ConfrimNoTitleDialog(mActivity);
        mDialog.setContent(R.string.confirm_dialog_title_poi_history_clear);
        mDialog.setOnCancelClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.cancel();
                mDialogIsShowing = false;
            }
        });
        mDialog.setOnConfirmClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteAllHistory();     // 删除历史
                getHistoryData();       // 更新历史列表
                // 取消对话框
                mDialog.cancel();
                mDialogIsShowing = false;
            }
        });
        // Touching outside does not close the dialog; the cancel and confirm buttons clear
        // mDialogIsShowing.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        // onSaveInstanceState saves this flag so the dialog can be rebuilt after recreation.
        mDialogIsShowing = true;
    }
    
}
