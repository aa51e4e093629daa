/*
 * Shows one page of POI search results in a pull-to-refresh list and pages through the others. The
 * first page comes from the fragment arguments, or from saved state after recreation. Pulling down
 * or loading more waits two seconds, then moves load_Index by one page. It either reuses a page
 * cached in SearchPoiLogic's mPoiInfoMap or asks SearchPoiLogic to search that page. Results and
 * timeouts come back as broadcasts to SearchFinishReceiver, which rebinds the adapter or rolls the
 * index back. The page flags and mCurrentPage are static fields of
 * PullToRefreshListViewCommonEntity, shared with the list widget, and isAllowedLoad blocks a
 * second page load while one is pending.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import static cn.sh.changxing.mobile.mijia.view.widget.entity.PullToRefreshListViewCommonEntity.mCurrentPage;
import static cn.sh.changxing.mobile.mijia.view.widget.entity.PullToRefreshListViewCommonEntity.mIsFirstPage;
import static cn.sh.changxing.mobile.mijia.view.widget.entity.PullToRefreshListViewCommonEntity.mIsLastPage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity.UIFragmentType;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchPoiLogic;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.SearchPoiDetailResultAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.SearchPoiInfoResultAdapter;
import cn.sh.changxing.mobile.mijia.view.widget.RefreshListViewCommon;
import cn.sh.changxing.mobile.mijia.view.widget.RefreshListViewCommon.LbsListViewListener;

import java.util.ArrayList;

/**
 * 搜索poi结果列表
 */
public class PoiResultListFragment extends FragmentEx implements LbsListViewListener{

    private LbsActivity mActivity;

    RefreshListViewCommon mPoiListView;
    private Handler mHandler;

    private ImageButton mShowMapButton;
    private ImageButton mReturnButton;
    private TextView mKeyTextView;

    /**
     * Total page count, taken from each finish broadcast. It is 0 until the first one arrives,
     * which makes mPageCount - 1 equal -1, so no page is flagged as last before then.
     */
    public int mPageCount ;

    // 是否是加载下一页
    private boolean mIsNext = false;
    
    /**
     * Gates loadMoreData. It becomes true at the end of getData, on a cache hit, on a finish
     * broadcast that brings data, and on timeout. It is cleared when a load starts.
     */
    private boolean isAllowedLoad = false;
    
    // 辅助判断是否是第一次加载，不能自动刷新
    private boolean isFirstLoad = false;

    private ArrayList<PoiInfoEx> mPoiInfoExList = new ArrayList<PoiInfoEx>();

    private ArrayList<PoiInfoDetailEx> mPoiDetailList = new ArrayList<PoiInfoDetailEx>();

    /**
     * Zero-based index of the page on screen. It is kept in step with the shared mCurrentPage and
     * saved across recreation.
     */
    private int load_Index = 0;
    private String mKey = "";

    SearchFinishReceiver mReceiver;
    /**
     * Actions registered in registBroadcast. A finish with IsFirstLoad false rebinds the list, and
     * a timeout undoes the last index step.
     */
    private final String SEARCH_POI_FINISH = "cn.sh.cx.mobile.logic.lbs.search.poi.finish";
    private final String SEARCH_POI_TIMEOUT = "cn.sh.cx.mobile.logic.lbs.search.poi.timeout";

    SearchPoiLogic mSearchPoiLogic;
    SearchPoiInfoResultAdapter mInfoAdapter;
    SearchPoiDetailResultAdapter mDetailAdapter;

    // 临时设定，每次检索需要detail 信息
    private boolean needSearchDetail = false;
    
    /**
     * 实例初始化
     */
    private void getControlObjects() {
        // Views are found through the activity, so this has to run after onCreateView's layout is
        // attached, which is why it is called from onActivityCreated.
        mActivity = (LbsActivity) this.getActivity();

        mPoiListView = (RefreshListViewCommon) mActivity.findViewById(R.id.search_poi_resultList_listview);
        mHandler = new Handler();
        mShowMapButton = (ImageButton) mActivity.findViewById(R.id.search_poi_result_list_title_layout_mapButton);
        mReturnButton = (ImageButton) mActivity.findViewById(R.id.search_poi_result_list_title_layout_returnButton);
        mKeyTextView = (TextView) mActivity.findViewById(R.id.search_poi_result_list_title_layout_keyTextView);

        mKeyTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the key text reopens the search screen prefilled with the current key.
                Bundle data = new Bundle();
                data.putString("searchKey", mKey);
                mActivity.showUIFragment(UIFragmentType.TYPE_SEARCH_POI, UIFragmentType.TYPE_SEARCH_POI.toString(),
                        data, true);
            }
        });

        mSearchPoiLogic = SearchPoiLogic.getInstance(mActivity);
    }

    private void setControlObjects() {
        // Both adapters are created with the same item layout. Which one gets bound depends on
        // needSearchDetail.
        mDetailAdapter = new SearchPoiDetailResultAdapter(mActivity, R.layout.list_item_lbs_search_poi_result);
        mInfoAdapter = new SearchPoiInfoResultAdapter(mActivity, R.layout.list_item_lbs_search_poi_result);

        mShowMapButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                // The map view gets only the current page and its flags. It has no searchIndex, so
                // it starts at the first result.
                data.putParcelableArrayList("PoiInfoExlList", mPoiInfoExList);
                data.putString("searchKey", mKey);
                data.putBoolean("isFirstPage", mIsFirstPage);
                data.putBoolean("isLastPage", mIsLastPage);
                data.putInt("pageIndex", load_Index);

                mActivity.showUIFragment(UIFragmentType.TYPE_POI_RESULT_IN_MAP,
                        UIFragmentType.TYPE_POI_RESULT_IN_MAP.toString(), data, true);
            }
        });

        mReturnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.closePopFragmentOnTop();
            }
        });

        // 采用自定义的下拉刷新和加载更多组件，如果没有这句话刷新不会起作用
        mPoiListView.setPullLoadEnable(true);
        // This fragment receives onRefresh and onLoadMore from the list widget.
        mPoiListView.setLbsListViewListener(this);

        // 监听列表的点击事件
        mPoiListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("zengchao...", "item onclick..." + position);
                Bundle data = new Bundle();
                data.putParcelableArrayList("PoiInfoExlList", mPoiInfoExList);
                data.putString("searchKey", mKey);
                data.putBoolean("isFirstPage", mIsFirstPage);
                data.putBoolean("isLastPage", mIsLastPage);
                data.putInt("pageIndex", load_Index);

                // 非第一页时列表顶部有“上一页”项，位置需减一
                data.putInt("searchIndex", (mIsFirstPage ? position : position - 1));
                mActivity.showUIFragment(UIFragmentType.TYPE_POI_RESULT_IN_MAP,
                        UIFragmentType.TYPE_POI_RESULT_IN_MAP.toString(), data, true);
            }
        });

    }

    @SuppressWarnings("unchecked")
    private void getData(Bundle savedInstanceState) {
        Bundle data = this.getArguments();
        mKey = data.getString("searchKey");
        mKeyTextView.setText(mKey);
        if (savedInstanceState == null) {
            if (needSearchDetail) {
                this.mPoiDetailList = data.getParcelableArrayList("PoiDetailList");
                System.out.println("size....///" + mPoiDetailList.size() + "key...." + mKey);
                mDetailAdapter.setDate(mPoiDetailList);
                mPoiListView.setHeaderFooterView();
                mPoiListView.setAdapter(mDetailAdapter);
                mDetailAdapter.notifyDataSetChanged();
            } else {
                this.mPoiInfoExList = data.getParcelableArrayList("PoiInfoExlList");
                mInfoAdapter.setDate(mPoiInfoExList);
                mPoiListView.setHeaderFooterView();
                mPoiListView.setAdapter(mInfoAdapter);
                mInfoAdapter.notifyDataSetChanged();
            }
        } else if (!needSearchDetail){
            this.mPoiInfoExList = savedInstanceState.getParcelableArrayList("mPoiInfoExList");
            mInfoAdapter.setDate(mPoiInfoExList);
            mPoiListView.setHeaderFooterView();
            mPoiListView.setAdapter(mInfoAdapter);
            mInfoAdapter.notifyDataSetChanged();
         }
        isAllowedLoad = true;
        
    }

    /**
     * 注册广播
     */
    private void registBroadcast() {
        // Registered on the activity and removed in onDestroy. It stays active while the fragment
        // is off screen but not destroyed.
        IntentFilter filter = new IntentFilter();
        // 加载完成广播
        filter.addAction(SEARCH_POI_FINISH);
        // 连接超时广播
        filter.addAction(SEARCH_POI_TIMEOUT);
        mReceiver = new SearchFinishReceiver();
        mActivity.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /*
         * 此处处理页面被系统onDestroy后重新加载的情况 一般情况下此处不需要进行处理
         */
        if (savedInstanceState == null) {
            // 初次加载从上一个页面之间传获得已经加载过的数据
            Bundle data = this.getArguments();
            // The flags and index are read here, before inflating, so the shared mCurrentPage is
            // set before the list view is built.
            mIsFirstPage = data.getBoolean("isFirstPage", false);
            mIsLastPage = data.getBoolean("isLastPage", false);
            // 获取初始加载的索引
            load_Index = data.getInt("pageIndex", 0);
        } else {
            // 如果mCurrentPage是上一个页面didcreate时初始化的变量，这里需要在onCreateView中对其进行处理
            mIsFirstPage = savedInstanceState.getBoolean("mIsFirstPage");
            mIsLastPage = savedInstanceState.getBoolean("mIsLastPage");
            load_Index = savedInstanceState.getInt("load_Index");
        }
        // mCurrentPage is a shared static field, so this overwrites whatever another list page
        // left in it.
        mCurrentPage = load_Index;

        Log.i(LOG_TAG, "onCreateView  isFirstPage:" + mIsFirstPage + "---isLastPage:" + mIsLastPage + "----load_Index:"
                + load_Index);
        Log.i(LOG_TAG, "before createView inflate");
        View root = inflater.inflate(R.layout.fragment_lbs_poi_result_list, container, false);
        Log.i(LOG_TAG, "after createView inflate");

        this.setInterceptTouchEvent(root);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters. Views must be found before listeners and adapters are set up, and
        // getData binds the adapters that setControlObjects creates.
        this.getControlObjects();
        this.setControlObjects();
        this.registBroadcast();
        this.getData(savedInstanceState);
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
    public void onSaveInstanceState(Bundle outState) {
        // The keys match the ones read back in onCreateView and getData. Only the info list is
        // saved, not the detail list.
        outState.putParcelableArrayList("mPoiInfoExList", this.mPoiInfoExList);
        outState.putBoolean("mIsFirstPage", mIsFirstPage);
        outState.putBoolean("mIsLastPage", mIsLastPage);
        outState.putInt("load_Index", load_Index);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面销毁时反注册广播
        if (mReceiver != null) {
            this.mActivity.unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected void updateArguments(Bundle data) {

    }

    // -----------------------------------列表加载---------------------------------------

    private class SearchFinishReceiver extends BroadcastReceiver {

        /**
         * A finish broadcast updates the page flags and count. Unless IsFirstLoad is true, it then
         * rebinds the list from SearchPoiLogic. A timeout undoes the index step made by the last
         * loadMoreData.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();

            if (SEARCH_POI_FINISH.equals(strAction)) {
                // 是否是第一次加载
                boolean flag = intent.getBooleanExtra("IsFirstLoad", false);
                // 是否是向下的区域
                mIsLastPage = intent.getBooleanExtra("isLastPage", false);
                // 是否是向上的区域
                mIsFirstPage = intent.getBooleanExtra("isFirstPage", false);

                // TODO mPageCount 需要吗？最后再看
                mPageCount = intent.getIntExtra("pageCount", 0);

                Log.i(LOG_TAG, "----PoiResultListFragment 完成的广播中取到的mCurrentPage是：" + mCurrentPage);
                Log.i(LOG_TAG, "isFirstPage:" + mIsFirstPage + "---isLastPage:" + mIsLastPage + "---flag:" + flag);
                if (SEARCH_POI_FINISH.equals(strAction)) {
                    if (!flag) {
                        // These are plain reference assignments, so the fragment's lists are the
                        // same objects as SearchPoiLogic's fields.
                        mPoiInfoExList = mSearchPoiLogic.mPoiInfoExList;
                        mPoiDetailList = mSearchPoiLogic.mPoiDetailList;

                        if (needSearchDetail) {
                            if (mPoiDetailList != null && mPoiDetailList.size() != 0) {
                                if (mDetailAdapter != null) {
                                    mDetailAdapter.setDate(mPoiDetailList);
                                    mPoiListView.setHeaderFooterView();
                                    mPoiListView.setAdapter(mDetailAdapter);
                                    mDetailAdapter.notifyDataSetChanged();
                                    isAllowedLoad = true;
                                    Log.i(LOG_TAG, "本次数据加载完毕...");
                                }
                            } else {
                                Log.i(LOG_TAG, "没有检索结果数据...");
                            }
                        } else {
                            if (mPoiInfoExList != null && mPoiInfoExList.size() != 0) {
                                if (mInfoAdapter != null) {

                                    mInfoAdapter.setDate(mPoiInfoExList);
                                    mPoiListView.setHeaderFooterView();
                                    mPoiListView.setAdapter(mInfoAdapter);
                                    mInfoAdapter.notifyDataSetChanged();
                                    isAllowedLoad = true;
                                    Log.i(LOG_TAG, "本次数据加载完毕...");
                                }
                            } else {
                                Log.i(LOG_TAG, "没有检索结果数据...");
                            }

                            // Stops both the refresh header and the load-more footer, whether or
                            // not any results arrived.
                            onLoad();
                        }
                    }
                }
            } else if (SEARCH_POI_TIMEOUT.equals(strAction)) {
                // mIsNext tells which way the failed load moved. For example, a load-more from
                // page 2 had moved to 3, so the index goes back to 2 and the load-more footer
                // stops. A pull-down that had moved to 1 goes back to 2 and the refresh header
                // stops.
                isAllowedLoad = true;
                /*
                 * 数据加载失败后需要恢复索引，将其从加一或者减一恢复成原值
                 */
                if (mIsNext) {
                    load_Index = load_Index - 1;
                    mCurrentPage = load_Index;
                    mPoiListView.stopLoadMore();
                } else {
                    load_Index = load_Index + 1;
                    mCurrentPage = load_Index;
                    mPoiListView.stopRefresh();
                }
            }
        }
    }

    /**
     * 刷新加载更多数据
     * 
     * @param isNext
     */
    private void loadMoreData(boolean isNext) {
        // Moves one page forward (isNext true) or back. It updates the first/last flags, then
        // serves the page from SearchPoiLogic's cache or starts a search whose result arrives as a
        // finish broadcast. Calls made while isAllowedLoad is false are ignored.
        if (isAllowedLoad) {
            isAllowedLoad = false;
            if (isNext) {
                load_Index++;
            } else {
                load_Index--;
            }
            mIsNext = isNext;
            isFirstLoad = false;
            // Pulling down on page 0 makes the index -1, and then no page is loaded.
            if (load_Index >= 0) {
                /*
                 * 根据下标是否是数据的最大/最小索引，来设置当前数据是否是第一页/最后一页 这样可以根据需求使下拉列表显示或者隐藏“上一页”或者“下一页”
                 */
                if (load_Index == 0) {
                    mIsFirstPage = true;
                    mIsLastPage = false;
                } else if (load_Index == mPageCount - 1) {
                    mIsFirstPage = false;
                    mIsLastPage = true;
                } else {
                    mIsFirstPage = false;
                    mIsLastPage = false;
                }
                // 将页码赋予公用的mCurrentPage变量，供显示上一页/下一页时使用。
                mCurrentPage = load_Index;

                /*
                 * 判断是否已经查询处过，如果存在，则直接加载。
                 */
                if (mSearchPoiLogic.mPoiInfoMap.get(load_Index) != null) {
                    // 从缓存中读取数据
                    mPoiInfoExList = mSearchPoiLogic.mPoiInfoMap.get(load_Index);

                    if (mPoiInfoExList != null && mPoiInfoExList.size() != 0) {
                        if (mInfoAdapter != null) {
                            mInfoAdapter.setDate(mPoiInfoExList);
                            mPoiListView.setHeaderFooterView();
                            mPoiListView.setAdapter(mInfoAdapter);
                            mInfoAdapter.notifyDataSetChanged();
                            isAllowedLoad = true;
                            mCurrentPage = load_Index;
                            Log.i(LOG_TAG, "读取缓存数据完毕...");
                        }
                    } else {
                        Log.i(LOG_TAG, "没有缓存数据...");
                    }
                    // Stops the refresh and load-more indicators, including when the cached page
                    // was empty.
                    onLoad();
                } else {
                    // The current results are cleared before the search, and the new page is bound
                    // when SEARCH_POI_FINISH arrives.
                    mSearchPoiLogic.clearData();
                    // 从中心获取数据
                    mSearchPoiLogic.search(mKey, load_Index, false);
                }
            }
        }
    }

    /**
     * 下拉刷新加载更多
     */
    @Override
    public void onRefresh() {
        // Posted to mHandler, which was created in onActivityCreated, so after 2000 ms
        // loadMoreData runs on the UI thread and moves one page back.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadMoreData(false);
            }
        }, 2000);
    }

    /**
     * 点击加载更多加载更多
     */
    @Override
    public void onLoadMore() {
        // Same two-second delay as onRefresh, but loads the next page.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadMoreData(true);
            }
        }, 2000);
    }

    /**
     * Ends both list animations at once, since the caller does not track whether a refresh or a
     * load-more was running.
     */
    private void onLoad() {
        Log.i(LOG_TAG, "onLoad...");
        mPoiListView.stopRefresh();
        mPoiListView.stopLoadMore();

    }
}
