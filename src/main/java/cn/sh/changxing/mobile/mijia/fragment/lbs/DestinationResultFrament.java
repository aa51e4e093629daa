/*
 * Shows one page of in-city keyword search results and starts navigation to a tapped result,
 * paging through results held in SearchDataManage. The keyword, total page count and starting page
 * come from the arguments, and the page index and edge flags are restored from the saved state
 * when there is one. showPage draws a page it already has, or asks SearchAroundPoiLogic to search
 * for it and records the request in mSearchingIndex. handleLBSEvent then takes the reply, clears
 * that marker and redraws. The fragment registers with Controller for LBS events in
 * onActivityCreated and unregisters in onDetach.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchAroundPoiLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;

import com.baidu.mapapi.map.BaiduMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 导航目的地检索结果(NaviDestSearchFragment检索后显示): 城市内检索结果的列表，可翻页，点击结果以其为目的地启动导航
 */
public class DestinationResultFrament extends FragmentEx implements ILBSEventListener, View.OnClickListener {

    private LbsActivity mActivity;
    private ImageButton mReturnButton;
    private TextView mKeyTextView;
    private ListView mResultListView;
    private Button mPrevButton;
    private Button mNextButton;

    private ArrayList<PoiInfoEx> mPoiInfoExList;
    private String mKeyWord;
    /**
     * Index of the page now shown; onClick steps it by one through showPage, and
     * onSaveInstanceState stores it.
     */
    private int mLoadIndex = 0;
    /**
     * Total pages reported by the search; 0 means unknown, and then showPage leaves mIsLastPage
     * unchanged.
     */
    private int mPageCount = 0;
    /**
     * The edge flags disable the prev and next buttons and block paging in onClick.
     */
    private boolean mIsFirstPage;
    private boolean mIsLastPage;
    // 正在检索的页，-1为没有检索
    private int mSearchingIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lbs_dest_result, container, false);
        this.setInterceptTouchEvent(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getControlObjects();
        setControlObjects();

        // 参数与NaviDestSearchFragment传入的一致
        Bundle args = getArguments();
        mKeyWord = args.getString("keyWord");
        mPageCount = args.getInt("TotalPageNum", 0);
        // A saved state overrides the arguments for the page index and the edge flags; the keyword
        // and page count always come from the arguments.
        Bundle state = savedInstanceState != null ? savedInstanceState : args;
        mLoadIndex = state.getInt("mLoadIndex", 0);
        // Without a stored flag, the first page is assumed only when the index is 0.
        mIsFirstPage = state.getBoolean("isFirstPage", mLoadIndex == 0);
        mIsLastPage = state.getBoolean("isLastPage", false);
        mKeyTextView.setText(mKeyWord);

        Controller.getInstance().regesterLBSEvent(this);
        // Events must be registered before this call, because showPage may start a search whose
        // reply arrives through handleLBSEvent.
        showPage(mLoadIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mLoadIndex", mLoadIndex);
        outState.putBoolean("isFirstPage", mIsFirstPage);
        outState.putBoolean("isLastPage", mIsLastPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes any loading dialog left open by a page search that has not been answered yet.
        SearchAroundPoiLogic.getInstance(getActivity()).dismissLoadDialog();
        Controller.getInstance().unRegesterLBSEvent(this);
    }

    @Override
    protected void updateArguments(Bundle data) {
    }

    private void getControlObjects() {
        View view = getView();
        mActivity = (LbsActivity) getActivity();
        mReturnButton = (ImageButton) view.findViewById(R.id.dest_result_title_return);
        mKeyTextView = (TextView) view.findViewById(R.id.dest_result_title_key);
        mResultListView = (ListView) view.findViewById(R.id.dest_result_listview);
        mPrevButton = (Button) view.findViewById(R.id.dest_result_prev);
        mNextButton = (Button) view.findViewById(R.id.dest_result_next);
    }

    private void setControlObjects() {
        mReturnButton.setOnClickListener(this);
        mKeyTextView.setOnClickListener(this);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mPoiInfoExList, the same list the adapter was built from.
                launchNavigator(mPoiInfoExList.get(position));
            }
        });
    }

    /**
     * 显示一页结果：已检索过的页从SearchDataManage读取，否则检索该页
     */
    private void showPage(int index) {
        // Cached page: the index and edge flags are updated before the list and buttons are
        // redrawn.
        if (SearchDataManage.getInstance().containsPoiInfoEx(index)) {
            mLoadIndex = index;
            mIsFirstPage = index == 0;
            if (mPageCount > 0) {
                // With mPageCount 3, index 2 gives 2 >= 2, so the next button is disabled.
                mIsLastPage = index >= mPageCount - 1;
            }
            mPoiInfoExList = SearchDataManage.getInstance().getPoiInfoList(index);

            // 与目的地历史记录相同的行显示
            List<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
            for (PoiInfoEx poiInfo : mPoiInfoExList) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("DEST_RESULT_IMAG", R.drawable.pic_dest_search_item_icon);
                map.put("DEST_RESULT_NAME", poiInfo.name);
                map.put("DEST_RESULT_ADDRESS", poiInfo.address);
                listItem.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(mActivity, listItem,
                    R.layout.list_item_lbs_navi_dest_search_history,
                    new String[] {"DEST_RESULT_IMAG", "DEST_RESULT_NAME", "DEST_RESULT_ADDRESS"},
                    new int[] {R.id.navi_dest_history_icon, R.id.navi_dest_history_name,
                            R.id.navi_dest_history_address});
            mResultListView.setAdapter(adapter);
            mPrevButton.setEnabled(!mIsFirstPage);
            mNextButton.setEnabled(!mIsLastPage);
        } else {
            // Marks the page as in flight; until handleLBSEvent resets it to -1, onClick ignores
            // paging taps.
            mSearchingIndex = index;
            SearchAroundPoiLogic.getInstance(mActivity).searchInCityPoi(mKeyWord, index);
            SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
        }
    }

    /**
     * 以地图的当前位置为起点启动导航
     */
    private void launchNavigator(PoiInfoEx dest) {
        // The map's current location data is the navigation start point.
        BaiduMap bm = mActivity.getMapViewFragment().getBaiduMap();
        // A null destination is checked first and shows its own toast before location data is
        // looked at.
        if (dest == null) {
            Toast.makeText(mActivity, R.string.toast_dest_is_null_message, Toast.LENGTH_SHORT).show();
        } else if (bm.getLocationData() == null) {
            Toast.makeText(mActivity, R.string.toast_gps_info_is_failure, Toast.LENGTH_SHORT).show();
        } else {
            BdNaviManagerAdapter.getInstance().launchDefaultNavigator(mActivity, bm.getLocationData(), dest);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dest_result_title_return:
            mActivity.closePopFragmentOnTop();
            break;
        case R.id.dest_result_title_key:
            // 返回检索界面修改关键字
            mActivity.closePopFragmentOnTop();
            break;
        case R.id.dest_result_prev:
            // Paging is refused while a search is still pending, so only one page request is in
            // flight at a time.
            if (!mIsFirstPage && mSearchingIndex < 0) {
                showPage(mLoadIndex - 1);
            }
            break;
        case R.id.dest_result_next:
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
        // Events with any other code, or arriving when this fragment has no search pending, are
        // ignored.
        if (msg.what != 1034 || mSearchingIndex < 0) {
            // 只处理本页面发起的翻页检索
            return;
        }
        // The pending index is taken and cleared before anything else, so later paging works even
        // if the reply carries no results.
        int index = mSearchingIndex;
        mSearchingIndex = -1;
        SearchAroundPoiLogic.getInstance(mActivity).dismissLoadDialog();
        Bundle recBundle = (Bundle) msg.obj;
        // A missing value defaults to -10 and so falls into the no-result branch below.
        int totalPageNum = recBundle.getInt("TotalPageNum", -10);
        Log.i(LOG_TAG, "handleLBSEvent totalPageNum:" + totalPageNum + " index:" + index);
        // On success the page count is updated, and the page is drawn only if the search actually
        // stored it.
        if (totalPageNum > 0) {
            mPageCount = totalPageNum;
            if (SearchDataManage.getInstance().containsPoiInfoEx(index)) {
                showPage(index);
            }
        } else if (totalPageNum == -2) {
            Toast.makeText(mActivity, R.string.lbs_search_result_time_out, Toast.LENGTH_SHORT).show();
        } else {
            // Any other non-positive count treats the current page as the last one and disables
            // the next button.
            mIsLastPage = true;
            mNextButton.setEnabled(false);
            Toast.makeText(mActivity, R.string.lbs_search_result_is_null, Toast.LENGTH_SHORT).show();
        }
    }
}
