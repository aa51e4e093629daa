/*
 * Lists routes in a pull-up-to-load list. When the launch intent carries a latitude, it asks
 * GetNearbyRouteList for routes near that point; otherwise it pages through GetRouteList. Each
 * success or failure callback dismisses the loading dialog, ends the refresh animation and clears
 * mIsRefreshing. Results are appended to mRouteEntityList, and the whole list is pushed into one
 * SDRouteListAdapter. Pulling up raises mPageIndex and repeats the same kind of request unless one
 * is pending or the end was reached. Tapping a row opens SDRouteActivity for that route.
 */
package cn.sh.changxing.mobile.mijia.activity.selfdriving;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.adapter.selfdriving.SDRouteListAdapter;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetNearbyRouteList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetNearbyRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRecentlyRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RecentlyRouteEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.RouteEntity;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SDRouteListFromLbsActivity extends BaseActivity implements
        GetNearbyRouteList.OnGetNearbyRoutesListener,
        GetRouteList.OnGetRoutesListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    private static MyLogger logger = MyLogger
            .getLogger(SDRouteListFromLbsActivity.class.getSimpleName());
    private ImageButton mBack;
    private PullToRefreshListView mListView;
    private GetRouteList mGetRouteList;
    private GetNearbyRouteList mGetNearbyRouteList;
    private List<RouteEntity> mRouteEntityList;
    private SDRouteListAdapter mGetRouteListAdapter;

    /**
     * -1 means no coordinates were supplied, which sends startGetData down the plain route-list
     * path.
     */
    private Double mLat = -1.0;
    private Double mLng = -1.0;

    /**
     * This one-based page number is sent only by the plain list request. onRefresh raises it
     * before each load.
     */
    private int mPageIndex = 1;
    private final int mPageSize = 10;
    /**
     * Route ids already shown, consulted only by the plain list callback.
     */
    private Set<String> mRouteIdSet;
    private boolean mIsFoot = false;

    private int mFootRefreshedIndex = 0;
    private boolean mIsRefreshing = false;// 避免刷新过程中的重复刷新
    /**
     * Set by setFooterView. While true, pulling up ends the refresh without sending a request.
     */
    private boolean mIsToButtom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sd_route_list_from_lbs);

        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra yields -1, so the activity falls back to the full route list.
            mLat = intent.getDoubleExtra(
                    "latitude", -1);
            mLng = intent.getDoubleExtra(
                    "longitude", -1);
        }

        getControlObject();
        setControlObject();

        // Runs after the views and request helpers exist, since the request and its callbacks use
        // both.
        startGetData();
    }

    private void getControlObject() {
        mBack = (ImageButton) findViewById(R.id.sd_route_from_lbs_tilte_back);
        mListView = (PullToRefreshListView) findViewById(
                R.id.sd_route_from_lbs_listview);
        mRouteEntityList = new ArrayList<RouteEntity>();
        mRouteIdSet = new HashSet<String>();// 使用这个集合来过滤重复的数据
        mGetNearbyRouteList = new GetNearbyRouteList();
        // Listeners are registered before any request starts, so callbacks reach this activity.
        mGetNearbyRouteList.setReqResultListener(this);
        mGetRouteList = new GetRouteList();
        mGetRouteList.setReqResultListener(this);
    }

    private void setControlObject() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 只支持上拉
    }

    /**
     * mLat is unboxed and compared with -1, so any other value, including 0.0, selects the nearby
     * request. For example, latitude 31.2 goes nearby, while no extra gives -1 and the paged list.
     */
    private void startGetData() {
        if (mLat != null && mLat != -1) {
            startGetNearbyData();
        } else {
            startRouteList();
        }
    }

    /**
     * Page fields travel as strings; the second pull-up, for instance, sends pageIndex "2" and
     * pageSize "10".
     */
    private void startRouteList() {
        showLoadDialog();
        GetRouteListReqBodyEntity mReqBodyEntity = new GetRouteListReqBodyEntity();
        mReqBodyEntity.setPageSize(String.valueOf(mPageSize));
        mReqBodyEntity.setPageIndex(String.valueOf(mPageIndex));
        logger.d("startGetData...mPageIndex：" + mPageIndex);
        mGetRouteList.startGetRouteList(mReqBodyEntity);
    }

    /**
     * The nearby request carries only a position: the launch coordinates plus the address of the
     * application's current location. No page fields are set on it.
     */
    private void startGetNearbyData() {
        showLoadDialog();
        GetNearbyRouteListReqBodyEntity mReqBodyEntity = new GetNearbyRouteListReqBodyEntity();

        Location position = new Location();
        position.setLat(String.valueOf(mLat));
        position.setLon(String.valueOf(mLng));
        position.setAddress(CXApplication.getInstance().getCurrentLocation()
                .getAddrStr());

        mReqBodyEntity.setPosition(position);
        mGetNearbyRouteList.startGetRecentlyRouteList(mReqBodyEntity);
    }

    /**
     * Copies nine fields from each nearby entry into a new RouteEntity and appends it to
     * mRouteEntityList. It does not consult mRouteIdSet.
     */
    private void changeDataType(
            GetRecentlyRouteListResBodyEntity routeListEntity) {
        RouteEntity mRouteEntity;
        for (RecentlyRouteEntity entity : routeListEntity.getRouteList()) {
            mRouteEntity = new RouteEntity();
            mRouteEntity.setRouteId(entity.getRouteId());
            mRouteEntity.setRouteAdverId(entity.getRouteAdverId());
            mRouteEntity.setRouteCommendFlag(entity.getRouteCommendFlag());
            mRouteEntity.setRouteCoverId(entity.getRouteCoverId());
            mRouteEntity.setRouteDuration(entity.getRouteDuration());
            mRouteEntity.setRouteMileage(entity.getRouteMileage());
            mRouteEntity.setRouteName(entity.getRouteName());
            mRouteEntity.setRouteNewFlag(entity.getRouteNewFlag());
            mRouteEntity.setStickyFlg(entity.getStickyFlg());
            mRouteEntityList.add(mRouteEntity);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // list positions are offset by one by the pull-to-refresh header
        RouteEntity entity = mRouteEntityList.get(position - 1);

        Intent intent = new Intent(SDRouteListFromLbsActivity.this,
                SDRouteActivity.class);
        // The keys match those SDRouteActivity reads. With no action set, that activity opens its
        // detail page.
        intent.putExtra("ROUTEID",
                entity.getRouteId());
        intent.putExtra("ROUTENAME",
                entity.getRouteName());
        startActivity(intent);
    }

    @Override
    public void onGetNearbyRouteListSuccess(
            GetRecentlyRouteListResBodyEntity routeListEntity) {
        logger.d("onGetNearbyRouteListSuccess...");
        dismissLoadDialog();
        mIsRefreshing = false;
        mListView.onRefreshComplete();

        // A null or empty result switches the footer to its end-of-list labels, which blocks
        // further pull-up loads.
        if (routeListEntity == null || routeListEntity.getRouteList() == null
                || routeListEntity.getRouteList().size() == 0) {// 该次请求无数据
            setFooterView(true);
        } else {
            setFooterView(false);
            changeDataType(routeListEntity);
            // The adapter is created once and then reused. Each call gives it the full accumulated
            // list.
            if (mGetRouteListAdapter == null) {
                mGetRouteListAdapter = new SDRouteListAdapter(this);
            }

            mGetRouteListAdapter.upateListData(mRouteEntityList);
            mListView.setAdapter(mGetRouteListAdapter);
        }

        // 数据量到了
        if (routeListEntity != null && mRouteEntityList.size() == Integer
                .valueOf(routeListEntity.getTotal())) {
            setFooterView(true);
        }
    }

    @Override
    public void onGetNearbyRouteListFail(ResponseHead resHead) {
        dismissLoadDialog();
        // Clearing the flag lets the next pull-up send a new request.
        mIsRefreshing = false;
        mListView.onRefreshComplete();
        String strErr = null;
        // A response head is turned into a message by ErrorMessageUtil; without one, a fixed
        // failure string is shown.
        if (resHead != null) {
            strErr = ErrorMessageUtil
                    .getErrorMsg(SDRouteListFromLbsActivity.this,
                            resHead);
        } else {
            strErr = getResources().getString(R.string.txt_get_nearby_route_fail);
        }
        logger.d("onGetNearbyRouteListFail:" + strErr);
        Toast.makeText(SDRouteListFromLbsActivity.this, strErr, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onGetRouteListSuccess(GetRouteListResBodyEntity routeListEntity) {
        logger.d("onGetRouteListSuccess...");
        dismissLoadDialog();
        mIsRefreshing = false;
        mListView.onRefreshComplete();
        if (routeListEntity.getRouteList() == null
                || routeListEntity.getRouteList().size() == 0) {// 该次请求无数据
            // Page 1 is never lowered. For example, an empty page 3 drops the index back to 2, so
            // the next pull requests page 3 again.
            if (mPageIndex > 1) {
                mPageIndex--;// 下次依然发送相同的请求
            }
            String msg = getResources().getString(R.string.txt_no_more_route);
            Toast.makeText(SDRouteListFromLbsActivity.this, msg, Toast.LENGTH_SHORT)
                    .show();
        } else {
            logger.d("total..." + routeListEntity.getTotal());
            RouteEntity entity = null;
            for (int i = 0; i < routeListEntity.getRouteList().size(); i++) {
                entity = routeListEntity.getRouteList().get(i);
                // Rows whose id was already seen are skipped, so repeated entries across pages
                // appear once.
                if (!mRouteIdSet.contains(entity.getRouteId())) {
                    mRouteIdSet.add(entity.getRouteId());
                    mRouteEntityList.add(entity);
                }
                logger.d("routeId..." + entity.getRouteId());
                logger.d("routeCoverId..." + entity.getRouteCoverId());
                logger.d("routeName..." + entity.getRouteName());
                logger.d("routeDuration..." + entity.getRouteDuration());
                logger.d("routeNewFlag..." + entity.getRouteNewFlag());
                logger.d("routeCommendFlag..." + entity.getRouteCommendFlag());
                logger.d("routeMileage..." + entity.getRouteMileage());
                logger.d("stickyFlg..." + entity.getStickyFlg());
            }

            // The adapter is attached to the list only on first creation. Later pages just refresh
            // its data.
            if (mGetRouteListAdapter == null) {
                mGetRouteListAdapter = new SDRouteListAdapter(this);
                mGetRouteListAdapter.upateListData(mRouteEntityList);
                mListView.setAdapter(mGetRouteListAdapter);
            } else {
                mGetRouteListAdapter.upateListData(mRouteEntityList);
            }
        }
    }

    @Override
    public void onGetRouteListFail(ResponseHead resHead) {
        dismissLoadDialog();
        mIsRefreshing = false;
        mListView.onRefreshComplete();
        String strErr = null;
        if (resHead != null) {
            strErr = ErrorMessageUtil
                    .getErrorMsg(SDRouteListFromLbsActivity.this,
                            resHead);
        } else {
            strErr = getResources().getString(R.string.txt_get_route_fail);
        }
        logger.d("onGetRouteListFail" + strErr);
        Toast.makeText(SDRouteListFromLbsActivity.this, strErr, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Only pulls from the footer are handled. A pull during a pending request, or after the end
     * was reached, just ends the refresh animation.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isFooterShown()) {// 上拉刷新
            if (mIsRefreshing) {
                mListView.onRefreshComplete();
                return;
            } else if (!mIsToButtom) {
                mIsRefreshing = true;
                // The page number is raised before startGetData, so the plain list request asks
                // for the next page.
                mPageIndex++;
                startGetData();
            } else {
                mListView.onRefreshComplete();
            }
        }
    }

    /**
     * true sets all three footer labels to the end-of-list text, removes the spinner drawable and
     * hides the footer while refreshing. false restores the pull, loading and release labels and
     * the rotate drawable.
     */
    private void setFooterView(boolean isToButtom) {
        if (isToButtom) {
            mIsToButtom = true;
            ILoadingLayout endLabels = mListView
                    .getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel(getResources()
                    .getString(R.string.is_to_bottom));
            endLabels.setRefreshingLabel(getResources().getString(
                    R.string.is_to_bottom));
            endLabels.setReleaseLabel(getResources().getString(
                    R.string.is_to_bottom));
            endLabels.setLoadingDrawable(null);
            mListView.setShowViewWhileRefreshing(false);
        } else {
            mIsToButtom = false;
            ILoadingLayout endLabels = mListView
                    .getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel(getResources().getString(
                    R.string.pull_to_refresh));
            endLabels.setRefreshingLabel(getResources().getString(
                    R.string.loading));
            endLabels.setReleaseLabel(getResources().getString(
                    R.string.release_to_refresh));
            endLabels.setLoadingDrawable(getResources().getDrawable(
                    R.drawable.default_ptr_rotate));
        }
    }
}
