/*
 * Entry screen of the nearby search: it picks a center (a POI passed as an argument, else the
 * current location), lists category labels in a grid, and starts a page-0 nearby search when one
 * is tapped. Search replies come back through Controller as LBS messages; this fragment reacts
 * only to a 1034 message it asked for, reads the page counts from its Bundle and opens either the
 * result list or the map view with the search parameters. Results themselves are read from the
 * shared SearchDataManage, which is cleared before each search started here.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchAroundPoiLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.utils.ResourceUtils;
import cn.sh.changxing.mobile.mijia.view.lbs.MapAroundPoiActionBarViewLayer;
import cn.sh.changxing.mobile.mijia.view.lbs.MapAroundPoiMenuBarViewLayer;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 周边搜索: 以参数"PoiInfoEx"的地点(没有时为当前位置)为中心，选择分类或输入关键字检索周边POI；
 * 检索结果多时显示结果列表，少时显示地图
 */
public class AroundPoiFragment extends FragmentEx implements ILBSEventListener {

    // 检索结果达到该件数时显示结果列表，否则显示地图
    private final int MAX_COUNT_IN_MAP = 5;
    // 周边检索
    private final int SEARCH_TYPE_AROUND = 1;

    private LbsActivity mActivity;
    private MapAroundPoiActionBarViewLayer mActionBar;
    private MapAroundPoiMenuBarViewLayer mMenuBar;
    private TextView mCenterName;
    private GridView mTypeGridView;

    private PoiInfoEx mCenterPoiInfo;
    /**
     * Search center; stays null when neither the argument nor a location fix is available, which
     * blocks searching.
     */
    private LatLng mLatLng;
    /**
     * Key of the pending search, copied into the result Bundle so the next screen can repeat or
     * page it.
     */
    private String mSearchKey;
    // 本页面发起了检索，等待1034的结果
    private boolean mIsSearching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lbs_around_poi, container, false);
        this.setInterceptTouchEvent(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The view layers are found before super, which calls initComponent on them.
        getControlObjects();
        super.onActivityCreated(savedInstanceState);
        setControlObjects();
        // Registered only after the views are set up, because handleLBSEvent uses mActivity and
        // mLatLng.
        Controller.getInstance().regesterLBSEvent(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes a loading dialog still open if the fragment goes away before the reply, and stops
        // further LBS messages from reaching it.
        SearchAroundPoiLogic.getInstance(getActivity()).dismissLoadDialog();
        Controller.getInstance().unRegesterLBSEvent(this);
    }

    @Override
    protected void updateArguments(Bundle data) {
    }

    private void getControlObjects() {
        View view = getView();
        mActivity = (LbsActivity) getActivity();
        mActionBar = (MapAroundPoiActionBarViewLayer) view.findViewById(R.id.layout_around_poi_action_bar);
        mMenuBar = (MapAroundPoiMenuBarViewLayer) view.findViewById(R.id.layout_around_poi_menu_bar);
        mCenterName = (TextView) view.findViewById(R.id.txt_around_poi_center_name);
        mTypeGridView = (GridView) view.findViewById(R.id.gv_around_poi_type);
    }

    private void setControlObjects() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCenterPoiInfo = bundle.getParcelable("PoiInfoEx");
        }
        // A POI without a location is treated the same as no POI at all.
        if (mCenterPoiInfo != null && mCenterPoiInfo.location != null) {
            mLatLng = mCenterPoiInfo.location;
            mCenterName.setText(mCenterPoiInfo.name);
            mMenuBar.setPoiInfoEx(mCenterPoiInfo);
            mMenuBar.appearSelf();
        } else {
            // 没有中心地点时以当前位置为中心
            BDLocation location = CXApplication.getInstance().getCurrentLocation();
            // With no fix yet, mLatLng stays null and the center name keeps its layout text.
            if (location != null) {
                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                mCenterName.setText(location.getAddrStr());
            }
            // The menu bar only receives a POI in the branch above, so it is hidden here.
            mMenuBar.hideSelf();
        }
        // The action bar gets the center only when one exists.
        if (mLatLng != null) {
            mActionBar.setLatLng(mLatLng);
        }

        // 分类: 图标和名称按位置对应
        int[] iconIds = ResourceUtils.getIntArrayRescId(mActivity, R.array.around_poi_type_icon);
        final String[] labels = ResourceUtils.getStringArray(mActivity, R.array.around_poi_type_lable);
        List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // Pairs icons and labels by index and stops at the shorter array; for example, 8 icons and
        // 7 labels give 7 cells.
        for (int i = 0; i < iconIds.length && i < labels.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("aroundTypeIcon", iconIds[i]);
            map.put("aroundTypeLables", labels[i]);
            data.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(mActivity, data, R.layout.layout_fragment_lbs_around_poi_type_view,
                new String[] {"aroundTypeIcon", "aroundTypeLables"},
                new int[] {R.id.iv_around_type_icon, R.id.txt_around_type_lable});
        mTypeGridView.setAdapter(adapter);
        mTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped label itself is the search keyword; labels is final so the listener
                // can capture it.
                searchAround(labels[position]);
            }
        });
    }

    /**
     * 以中心点检索周边关键字
     */
    private void searchAround(String key) {
        // Without a center the search is refused with a toast.
        if (mLatLng == null) {
            Toast.makeText(mActivity, R.string.lbs_msg_map_launch_navigator_failed_because_of_locating_not_finished,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mSearchKey = key;
        mIsSearching = true;
        // Earlier pages are dropped so the page counts and sizes read below describe this search
        // only.
        SearchDataManage.getInstance().clearAll();
        // Asks for page 0; the reply arrives later as message 1034 through handleLBSEvent.
        SearchAroundPoiLogic.getInstance(mActivity).searchNormalAroundPoi(key, 0, mLatLng);
        SearchAroundPoiLogic.getInstance(mActivity).showLoadDialog(mActivity);
    }

    @Override
    public void handleLBSEvent(Message msg) {
        switch (msg.what) {
        case 1034:
            // 其他页面发起的检索结果不处理
            if (!mIsSearching) {
                break;
            }
            // Cleared first so a repeated 1034 is not handled twice.
            mIsSearching = false;
            SearchAroundPoiLogic.getInstance(mActivity).dismissLoadDialog();

            Bundle recBundle = (Bundle) msg.obj;
            // -10 is returned when the key is missing; it matches no case below, so nothing is
            // shown and the screen stays.
            int pageCount = recBundle.getInt("TotalPageNum", -10);
            int curPage = recBundle.getInt("CurrentPageNum", -10);
            Log.i(LOG_TAG, "handleLBSEvent pageCount:" + pageCount + " curPage:" + curPage);
            // Counts of zero or below mean no result: 0, -1 and -2 each get their own toast, and
            // any other value is silent.
            if (pageCount <= 0) {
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
            // Page flags for the next screen; for example, curPage 0 with pageCount 3 gives
            // isFirstPage true and isLastPage false.
            bundle.putBoolean("isFirstPage", curPage == 0);
            bundle.putBoolean("isLastPage", curPage == pageCount - 1);
            bundle.putInt("TotalPageNum", pageCount);
            bundle.putString("keyWord", mSearchKey);
            bundle.putDouble("lat", mLatLng.latitude);
            bundle.putDouble("lng", mLatLng.longitude);
            // mLoadIndex 0 matches the page 0 requested in searchAround.
            bundle.putInt("mLoadIndex", 0);
            bundle.putInt("search_type", SEARCH_TYPE_AROUND);
            // The size of the page just returned picks the next screen: with MAX_COUNT_IN_MAP at
            // 5, four results open the map and five or more open the list.
            if (SearchDataManage.getInstance().getPoiInfoListSize(curPage) >= MAX_COUNT_IN_MAP) {
                mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_LIST,
                        LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_LIST.toString(), bundle, true);
            } else {
                mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_IN_MAP,
                        LbsActivity.UIFragmentType.TYPE_AROUND_POI_RESULT_IN_MAP.toString(), bundle, true);
            }
            break;
        default:
            break;
        }
    }
}
