/*
 * Shows one page of around-search POI results on the Baidu map. When the activity is created, it
 * reads the search arguments from its Bundle and fetches that page of results from
 * SearchDataManage by load index. It places their markers on the map owned by the host
 * LbsActivity's map fragment and passes the keyword, centre point and page flags to the switch bar
 * and the result pager. Clicking a pager item looks up the cached detail by uid, converts it to an
 * AroundResultDetail and opens a popup with a mask view behind it; dismissing the popup hides the
 * mask. The markers are removed again when the view is destroyed.
 */
package cn.sh.changxing.mobile.mijia.fragment.lbs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sh.changxing.ct.mobile.comm.FragmentEx;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.utils.DistanceFormatStringUtils;
import cn.sh.changxing.mobile.mijia.view.lbs.AroundPoiResultInMapViewLayer;
import cn.sh.changxing.mobile.mijia.view.lbs.AroundPoiResultSwitchBarViewLayer;
import cn.sh.changxing.mobile.mijia.view.lbs.PoiDetailPopWindow;
import cn.sh.changxing.mobile.mijia.view.lbs.entity.AroundResultDetail;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;

public class AroundPoiResultInMapFragment extends FragmentEx implements AroundPoiResultInMapViewLayer.OnViewPagerItemClickListener, PoiDetailPopWindow.OnSwitchToMapListener {

    /**
     * 百度地图对象
     */
    public static BaiduMap mBaiduMap = null;
    /**
     * 自定义地图多点显示ViewPager
     */
    private AroundPoiResultInMapViewLayer mLayerResult;
    /**
     * 周边搜索切换
     */
    private AroundPoiResultSwitchBarViewLayer mLayerResultSwitchBar;

    /**
     * Search centre built from the "lat" and "lng" arguments; it is also the origin for the
     * distance shown in the detail popup.
     */
    private LatLng mLatLng;

    /**
     * Current page of results; the index from a pager click is used directly as a position in this
     * list.
     */
    private ArrayList<PoiInfoEx> poiInfoExList;
    /**
     * POI详情界面,点击viewPager后弹出
     */
    private PoiDetailPopWindow detailPopWindow;
    /**
     * Shown while the detail popup is open and hidden by the popup's dismiss listener.
     */
    private View mMaskView;
    private LbsActivity mActivity;
    /**
     * Read from the "search_type" argument, defaulting to 1, and passed on to the switch bar.
     */
    private int searchType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lbs_around_poi_result_in_map, container, false);
        return view;
    }

    @Override
    protected void updateArguments(Bundle data) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because getControlObjects needs both getView() and
        // the attached activity.
        getControlObjects();
        setControlObjects();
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the markers that getControlObjects added for this page before the view goes away.
        MarkerManagerLogic.getInstance().removeSearchListMarker();
        super.onDestroyView();
    }

    private void getControlObjects() {
        View view = getView();
        // The host must be an LbsActivity; any other activity makes this cast throw.
        mActivity = (LbsActivity) getActivity();
        mBaiduMap = mActivity.getMapViewFragment().getBaiduMap();
        mLayerResult = (AroundPoiResultInMapViewLayer) view.findViewById(R.id.layout_around_poi_result_in_map);
        mLayerResult.setOnViewPagerItemClickListener(this);

        mLayerResultSwitchBar = (AroundPoiResultSwitchBarViewLayer) view
                .findViewById(R.id.layout_around_poi_switch_bar);

        mMaskView = view.findViewById(R.id.fragment_lbs_poi_res_im_map_mask);

        // Arguments must be supplied; missing booleans default to false and "search_type" defaults
        // to 1, while lat and lng default to 0.0.
        Bundle bundle = getArguments();
        searchType = bundle.getInt("search_type", 1);
        String keyWord = bundle.getString("keyWord");
        mLatLng = new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng"));
        boolean isFirstPage = bundle.getBoolean("isFirstPage", false);
        boolean isLastPage = bundle.getBoolean("isLastPage", false);

        // Pager position to select initially; defaults to 0.
        int selectedIndex = bundle.getInt("selectedIndex");
        int loadIndex = bundle.getInt("mLoadIndex", 0);
        // loadIndex selects which stored page of results this fragment shows; the same index goes
        // to the switch bar and the pager.
        poiInfoExList = SearchDataManage.getInstance().getPoiInfoList(loadIndex);
        MarkerManagerLogic.getInstance().showSearchListMarker(mBaiduMap, poiInfoExList);
        mLayerResultSwitchBar.setSearchKeyWord(mActivity, keyWord, loadIndex, mLatLng, isFirstPage, isLastPage,
                searchType);

        // The pager layer is initialised with the activity before it receives its data.
        mLayerResult.initControlObject(mActivity);
        mLayerResult.setPoiInfoExList(loadIndex, keyWord, mLatLng, selectedIndex);
    }

    private void setControlObjects() {
    }

    private void showDetailPopWindow(PoiInfoEx poiInfo, AroundResultDetail detail) {
        // The popup is built once and reused for later clicks; only its data changes per click.
        if (detailPopWindow == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_lbs_poi_detail_pop, null);

            detailPopWindow = new PoiDetailPopWindow(contentView, getView(), (LbsActivity) getActivity(), this);

            // -1 is the colour 0xFFFFFFFF, so the popup gets an opaque white background.
            detailPopWindow.setBackgroundDrawable(new ColorDrawable(-1));
            detailPopWindow.setFocusable(true);
            detailPopWindow.setTouchable(true);
            detailPopWindow.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    boolean flag = false;
                    // Outside touches dismiss the popup and are consumed; all other events return
                    // false and reach the popup normally.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        detailPopWindow.dismiss();
                        flag = true;
                    }
                    return flag;
                }
            });
            detailPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Covers every way the popup closes, so the mask never stays visible after the
                    // popup is gone.
                    mMaskView.setVisibility(View.GONE);
                }
            });
        }
        // Data is set on every show so that a reused popup displays the POI just clicked.
        detailPopWindow.setPoiData(poiInfo, detail);

        detailPopWindow.show();
        mMaskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnViewPagerItemClicked(int index) {
        // An index at or beyond the end of the list, or a null list, is ignored.
        if (poiInfoExList != null && poiInfoExList.size() > index) {
            PoiInfoEx poiInfo = poiInfoExList.get(index);
            // If no detail is cached for this uid, the click shows nothing.
            PoiInfoDetailEx poiInfoDetailEx = SearchDataManage.getInstance().getPoiInfoDetailEx(poiInfo.uid);
            if (poiInfoDetailEx != null) {
                showDetailPopWindow(poiInfo, createAroundResultDetail(poiInfoDetailEx));
            }
        }
    }

    /**
     * Poi详情页面,由PoiInfoDetail转换而来
     */
    private AroundResultDetail createAroundResultDetail(PoiInfoDetailEx pDetail) {
        AroundResultDetail aroundResultDetail = null;
        if (pDetail != null) {
            // The straight-line distance in metres is truncated to an int before formatting; for
            // example, 1234.7 becomes 1234.
            String mDistance = DistanceFormatStringUtils.formatDistance(
                    (int) DistanceUtil.getDistance(mLatLng, pDetail.getLocation()));
            String mPrice;
            // The check matches only a price that prints as exactly "0.0", which yields an empty
            // price; a price of 25.0 is formatted into text_price as "25.0".
            if (String.valueOf(pDetail.getPrice()).equals("0.0")) {
                mPrice = "";
            } else {
                mPrice = String.format(mActivity.getResources().getString(R.string.text_price),
                        String.valueOf(pDetail.getPrice()));
            }

            // The rating is passed as its String.valueOf text, and the sixth argument is always
            // null.
            aroundResultDetail = new AroundResultDetail(pDetail.getPoiName(), pDetail.getAddress(),
                    String.valueOf(pDetail.getOverallRating()), mPrice, mDistance, null,
                    pDetail.getTelephone(), pDetail.getUid(), pDetail.getTag());
        }
        // Returns null only when pDetail is null.
        return aroundResultDetail;
    }

    /**
     * Required by OnSwitchToMapListener; this fragment takes no action on it.
     */
    @Override
    public void switchToMap() {
    }
}
