/*
 * Paged list of nearby or in-city search results. Arguments give keyword, center, search type,
 * total page count and starting page; the current page index and first/last flags survive a state
 * save. showPage either reads a cached page from the shared SearchDataManage or starts a search
 * for it and records mSearchingIndex, and handleLBSEvent completes that pending page from the 1034
 * reply, while 1033 and 1035 replies only refresh the list. Only one page request runs at a time,
 * since the paging buttons are ignored while mSearchingIndex is set.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchAroundPoiLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.AroundPoiResultAdapter;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * 周边检索结果列表: 显示SearchDataManage中第mLoadIndex页的结果，可翻页、切换到地图(AroundPoiResultInMapFragment)
 */
public class AroundPoiResultListFragment extends FragmentEx implements ILBSEventListener, View.OnClickListener {

    // 周边检索，其他值为城市内检索
    private static final int SEARCH_TYPE_AROUND = 1;

    private LbsActivity mActivity;
    private ImageButton mBackButton;
    private ImageButton mMapButton;
    private TextView mKeyTextView;
    private ListView mListView;
    private Button mPrevButton;
    private Button mNextButton;

    private AroundPoiResultAdapter mAdapter;
    /**
     * The page currently shown; the same list object is handed to the adapter and to the detail
     * and picture lookups.
     */
    private ArrayList<PoiInfoEx> mPoiInfoExList;

    private String mKeyWord;
    private LatLng mLatLng;
    private int mSearchType = SEARCH_TYPE_AROUND;
    private int mLoadIndex = 0;
    /**
     * Total pages from the arguments or the last successful reply; 0 means unknown, and then
     * showPage leaves mIsLastPage as it was.
     */
    private int mPageCount = 0;
    private boolean mIsFirstPage;
    private boolean mIsLastPage;
    // 正在检索的页，-1为没有检索
    private int mSearchingIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lbs_around_poi_result_list, container, false);
        this.setInterceptTouchEvent(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views, then data, then listeners and adapter, which need mLatLng and
        // mKeyWord; showPage goes last because it uses the adapter and list view.
        getControlObjects();
        getData(savedInstanceState);
        setControlObjects();
        Controller.getInstance().regesterLBSEvent(this);
        // Shows the restored or starting page, fetching it when SearchDataManage lacks it.
        showPage(mLoadIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the page position and flags are saved; keyword, center and page count come back
        // from the arguments.
        outState.putInt("mLoadIndex", mLoadIndex);
        outState.putBoolean("isFirstPage", mIsFirstPage);
        outState.putBoolean("isLastPage", mIsLastPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        SearchAroundPoiLogic.getInstance(getActivity()).dismissLoadDialog();
        Controller.getInstance().unRegesterLBSEvent(this);
    }

    @Override
    protected void updateArguments(Bundle data) {
    }

    private void getControlObjects() {
        View view = getView();
        mActivity = (LbsActivity) getActivity();
        mBackButton = (ImageButton) view.findViewById(R.id.around_poi_result_list_back);
        mMapButton = (ImageButton) view.findViewById(R.id.around_poi_result_list_map);
        mKeyTextView = (TextView) view.findViewById(R.id.around_poi_result_list_key);
        mListView = (ListView) view.findViewById(R.id.around_poi_result_listview);
        mPrevButton = (Button) view.findViewById(R.id.around_poi_result_list_prev);
        mNextButton = (Button) view.findViewById(R.id.around_poi_result_list_next);
    }

    /**
     * 参数与AroundPoiResultSwitchBarViewLayer、SearchPoiFragment传入的一致
     */
    private void getData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Arguments must be set before this fragment is shown; they are read without a null check.
        mKeyWord = bundle.getString("keyWord");
        // A missing lat or lng reads as 0.0.
        mLatLng = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
        mSearchType = bundle.getInt("search_type", SEARCH_TYPE_AROUND);
        mPageCount = bundle.getInt("TotalPageNum", 0);
        // A saved state wins over the arguments for the page position, so rotation keeps the page
        // the user had moved to.
        Bundle state = savedInstanceState != null ? savedInstanceState : bundle;
        mLoadIndex = state.getInt("mLoadIndex", 0);
        // Without a saved flag, first-page status follows the index; for example, mLoadIndex 2
        // gives false.
        mIsFirstPage = state.getBoolean("isFirstPage", mLoadIndex == 0);
        mIsLastPage = state.getBoolean("isLastPage", false);
    }

    private void setControlObjects() {
        mKeyTextView.setText(mKeyWord);
        mBackButton.setOnClickListener(this);
        mMapButton.setOnClickListener(this);
        mKeyTextView.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        mAdapter = new AroundPoiResultAdapter(mActivity, mLatLng);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showInMap(position);
            }
        });
    }

    /**
     * 显示一页结果：已检索过的页从SearchDataManage读取，否则检索该页
     */
    private void showPage(int index) {
        // Cached pages are shown at once; otherwise the page is requested and shown when its 1034
        // reply arrives.
        if (SearchDataManage.getInstance().containsPoiInfoEx(index)) {
            mLoadIndex = index;
            mIsFirstPage = index == 0;
            if (mPageCount > 0) {
                // For example, with mPageCount 4, index 3 is the last page and index 2 is not.
                mIsLastPage = index >= mPageCount - 1;
            }
            mPoiInfoExList = SearchDataManage.getInstance().getPoiInfoList(index);
            mAdapter.setDataList(mPoiInfoExList);
            // Scrolls back to the top of the new page.
            mListView.setSelection(0);
            // 评分、价格和图片随详情检索结果(1033、1035)更新
            SearchAroundPoiLogic.getInstance(mActivity).searchAroundPoiDetail(mPoiInfoExList);
            SearchAroundPoiLogic.getInstance(mActivity).startGetPicAddr(mPoiInfoExList);
            updatePageButtons();
        } else {
            // Marks the pending page; paging clicks are ignored, and 1034 replies accepted, only
            // while this is 0 or more.
            mSearchingIndex = index;
            if (mSearchType == SEARCH_TYPE_AROUND) {
                // Paging repeats the original search kind: nearby search for SEARCH_TYPE_AROUND,
                // city search for any other value.
                SearchAroundPoiLogic.getInstance(mActivity).searchNormalAroundPoi(mKeyWord, index, mLatLng);
            } else {
                SearchAroundPoiLogic.getInstance(mActivity).searchInCityPoi(mKeyWord, index, mLatLng);
            }
            SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
        }
    }

    private void updatePageButtons() {
        // Buttons follow the flags; for example, on a single-page result both are disabled.
        mPrevButton.setEnabled(!mIsFirstPage);
        mNextButton.setEnabled(!mIsLastPage);
    }

    /**
     * 在地图上显示当前页，选中position的结果
     */
    private void showInMap(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", mKeyWord);
        bundle.putDouble("lat", mLatLng.latitude);
        bundle.putDouble("lng", mLatLng.longitude);
        bundle.putBoolean("isFirstPage", mIsFirstPage);
        bundle.putBoolean("isLastPage", mIsLastPage);
        bundle.putInt("mLoadIndex", mLoadIndex);
        // The map screen gets the same page and flags plus the tapped row as the selected item, so
        // both views stay on one page.
        bundle.putInt("selectedIndex", position);
        bundle.putInt("search_type", mSearchType);
        mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_IN_MAP,
                LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_IN_MAP.toString(), bundle, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.around_poi_result_list_back:
            mActivity.closePopFragmentOnTop();
            break;
        case R.id.around_poi_result_list_map:
            // The map button opens the current page with its first result selected.
            showInMap(0);
            break;
        case R.id.around_poi_result_list_key:
            // Tapping the keyword reopens the search screen prefilled with the keyword, search
            // type and center.
            Bundle data = new Bundle();
            data.putString("searchKey", mKeyWord);
            data.putInt("searchType", mSearchType);
            data.putDouble("lat", mLatLng.latitude);
            data.putDouble("lng", mLatLng.longitude);
            mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_SEARCH_POI,
                    LbsActivity.UIFragmentType.TYPE_SEARCH_POI.toString(), data, true);
            break;
        case R.id.around_poi_result_list_prev:
            // Ignored on the first page and while a page request is pending.
            if (!mIsFirstPage && mSearchingIndex < 0) {
                showPage(mLoadIndex - 1);
            }
            break;
        case R.id.around_poi_result_list_next:
            if (!mIsLastPage && mSearchingIndex < 0) {
                showPage(mLoadIndex + 1);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void handleLBSEvent(Message msg) {
        switch (msg.what) {
        case 1034:
            // 只处理本页面发起的翻页检索
            if (mSearchingIndex < 0) {
                break;
            }
            // The pending index is taken and cleared first, so any later 1034 is ignored until the
            // next page request.
            int index = mSearchingIndex;
            mSearchingIndex = -1;
            SearchAroundPoiLogic.getInstance(mActivity).dismissLoadDialog();
            Bundle recBundle = (Bundle) msg.obj;
            // A missing count reads as -10 and falls to the last branch, like an empty result.
            int pageCount = recBundle.getInt("TotalPageNum", -10);
            Log.i(LOG_TAG, "handleLBSEvent pageCount:" + pageCount + " index:" + index);
            if (pageCount > 0) {
                mPageCount = pageCount;
                // The page is shown only if the reply actually stored it; otherwise the old page
                // stays on screen, though mPageCount is still updated.
                if (SearchDataManage.getInstance().containsPoiInfoEx(index)) {
                    showPage(index);
                }
            } else if (pageCount == -2) {
                // A timeout leaves the page and flags unchanged, so the same page can be asked for
                // again.
                Toast.makeText(mActivity, R.string.lbs_search_result_time_out, Toast.LENGTH_SHORT).show();
            } else {
                // 没有更多结果，当前页即为最后一页
                mIsLastPage = true;
                updatePageButtons();
                Toast.makeText(mActivity, R.string.lbs_search_result_is_null, Toast.LENGTH_SHORT).show();
            }
            break;
        case 1033:
        case 1035:
            // 详情或图片地址取得，刷新列表
            mAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
}
