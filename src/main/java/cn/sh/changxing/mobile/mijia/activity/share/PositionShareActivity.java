/*
 * Lets the user pick a location and shares it with bound cars through SharePosition. The location
 * can be the current fix, an entry from the destination history list, or a point chosen on screens
 * opened by intent actions. Location fixes arrive in handleSystemEvent only while the activity is
 * registered, from onResume until onPause or until the first fix with a usable address. Choosing a
 * point goes through onInfoSelected, which stores it in selectedPoiInfo. It then shares at once
 * when exactly one car is bound, or opens MyCarListActivity and shares from onActivityResult. A
 * successful share shows a toast and finishes the activity; a failure shows the server error.
 */
package cn.sh.changxing.mobile.mijia.activity.share;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.share.SharePosition;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareRequest;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareResponse;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.ShareObject;
import cn.sh.changxing.mobile.mijia.db.adapter.DestHistoryAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.DestHistoryEntity;
import cn.sh.changxing.mobile.mijia.listener.ISystemEventListener;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.view.share.adapter.TrackHistoryAdapter;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PositionShareActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ISystemEventListener, SharePosition.OnRespReceiveListener {
    private static MyLogger logger = MyLogger.getLogger("PositionShareFragment");
    private ListView mListView;
    private ImageButton mBackBtn;
    private TextView mSearch;
    private TextView mPosition;
    private TextView mFetch;
    private TextView mSearchNearby;

    private List<DestHistoryEntity> mDestHistoryList;
    /**
     * Latest fix delivered by event 1007. It is null until the first event arrives, and again
     * whenever the event carries no object. It is not saved across recreation.
     */
    private BDLocation currentLocation;

    // 用户选择的分享地址
    private PoiInfoEx selectedPoiInfo;

    /**
     * Adapter over mDestHistoryList, built once in getDestHistoryList.
     */
    private TrackHistoryAdapter mTrackAdapter;

    /**
     * Created lazily by showDialog and reused for every later share.
     */
    protected ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the chosen point, so a share that completes in onActivityResult after
        // MyCarListActivity returns still has an address and coordinates if this activity was
        // recreated in between.
        if (savedInstanceState != null) {
            selectedPoiInfo = (PoiInfoEx) savedInstanceState.getParcelable("selectedPoiInfo");
        }
        // Order matters here: initView must bind the views before getDestHistoryList sets the list
        // adapter and before initData writes mPosition. At this point currentLocation is always
        // null, so initData shows the "locating" text.
        setContentView(R.layout.fragment_share_position);
        initView();
        getDestHistoryList();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved value may be null if no point has been chosen yet.
        outState.putParcelable("selectedPoiInfo", selectedPoiInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 监听定位事件的变化
        CXApplication.getInstance().registerSystemEvent(this);

        // Location starts only after this activity is registered, so the fixes it produces can
        // reach handleSystemEvent.
        CXApplication.getInstance().startLocation();

    }

    @Override
    protected void onPause() {
        // Mirrors onResume in reverse: location stops first, then the listener is removed.
        CXApplication.getInstance().stopLocation();
        // 取消监听定位事件的变化
        CXApplication.getInstance().unRegisterSystemEvent(this);
        super.onPause();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Runs once from onCreate and again from handleSystemEvent after a fix with a usable
        // address. The full-width colon prefix follows the label text in the layout.
        if (currentLocation != null) {
            logger.d("---------------初始化location ：" + currentLocation.getAddrStr());
            mPosition.setText("：" + currentLocation.getAddrStr());
        }
        else {
            mPosition.setText("：" + getString(R.string.share_location_ing));
        }

    }

    /**
     * 初始化视图
     */
    private void initView() {
        // title
        mBackBtn = (ImageButton) findViewById(R.id.fragment_position_share_title_back);
        mBackBtn.setOnClickListener(this);

        // 搜索栏
        mSearch = (TextView) findViewById(R.id.fragment_share_position_search);
        // set listener
        mSearch.setOnClickListener(this);

        // 我的位置
        mPosition = (TextView) findViewById(R.id.fragment_share_position_my_position);
        // set listener
        mPosition.setOnClickListener(this);

        // 从地图选取
        mFetch = (TextView) findViewById(R.id.fragment_share_position_fetch_from_map);
        // set listener
        mFetch.setOnClickListener(this);

        // 搜索附近
        mSearchNearby = (TextView) findViewById(R.id.fragment_share_position_search_nearby);
        // set listener
        mSearchNearby.setOnClickListener(this);

        // 足迹列表
        mListView = (ListView) findViewById(R.id.fragment_share_footprints_list);
        // set listener
        mListView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.fragment_position_share_title_back:

                onBackPressed();
                break;

            case R.id.fragment_share_position_search:
                // Opens keyword POI search by implicit action. No result comes back to this
                // activity.
                Intent search = new Intent("cn.sh.changxing.mobile.mijia.action.LBS_SEARCH_POI_BY_KEYWORD");
                startActivity(search);

                break;

            case R.id.fragment_share_position_my_position:
                // 【我的位置】
                if (currentLocation != null) {
                    PoiInfo info = new PoiInfo();
                    info.address = currentLocation.getAddrStr();
                    info.type = PoiInfo.POITYPE.POINT;
                    info.location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

                    onInfoSelected(info);
                }
                else {
                    showToast(CXApplication.getInstance(), R.string.share_location_fail);
                }

                break;

            case R.id.fragment_share_position_fetch_from_map:
                Intent intent = new Intent("cn.sh.changxing.mobile.mijia.action.LBS_SHOW_POI_POPUP_BAR");
                startActivity(intent);

                break;

            case R.id.fragment_share_position_search_nearby:
                if (currentLocation != null) {
                    // Passes the current fix to the nearby search as its centre, under the
                    // "AroundCenterPoiInfo" extra.
                    Intent nearBy = new Intent("cn.sh.changxing.mobile.mijia.action.LBS_SEARCH_POI_AROUND");
                    PoiInfo info = new PoiInfo();
                    info.address = currentLocation.getAddrStr();
                    info.type = PoiInfo.POITYPE.POINT;
                    info.location = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    PoiInfoEx infoA = new PoiInfoEx(info);
                    // The cast picks the Parcelable overload of putExtra.
                    nearBy.putExtra("AroundCenterPoiInfo", (Parcelable) infoA);
                    startActivity(nearBy);
                }
                else {
                    showToast(CXApplication.getInstance(), R.string.share_location_fail);
                }
                break;
            default:
                break;

        }

    }

    /**
     * Reads every destination history row, closes the database right away, and binds the rows to
     * the list. It needs mListView, so it must run after initView.
     */
    private void getDestHistoryList() {

        DestHistoryAdapter destHistoryAdapter = new DestHistoryAdapter(this);
        mDestHistoryList = destHistoryAdapter.selectAllDestHistory();
        destHistoryAdapter.dbClose();
        mTrackAdapter = new TrackHistoryAdapter(this, mDestHistoryList);
        mListView.setAdapter(mTrackAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 足迹
        if ((mDestHistoryList) != null && (position < mDestHistoryList.size())) {
            DestHistoryEntity item = mDestHistoryList.get(position);
            PoiInfo info = new PoiInfo();
            info.address = item.getDestAddr();
            info.type = PoiInfo.POITYPE.POINT;
            info.location = new LatLng(item.getLatitude(), item.getLongitude());

            onInfoSelected(info);
        }
    }

    @Override
    public void handleSystemEvent(Message msg) {
        // 1007: 定位结果更新事件
        if (msg.what == 1007) {
            // The field is overwritten on every 1007 event, even when the new fix is later
            // rejected for display.
            currentLocation = (BDLocation) msg.obj;

            if (currentLocation == null) {
                mPosition.setText("：" + getString(R.string.share_location_fail));
                logger.d("定位异常");
            }
            else {
                String address = currentLocation.getAddrStr();
                // An address is rejected when it is the literal text "null" or empty; in that case
                // the label shows the failure text.
                if ("null".equals(address) || FileUtils.isTextEmpty(address)) {
                    mPosition.setText("：" + getString(R.string.share_location_fail));
                    logger.d("定位异常");
                }
                else {
                    initData();
                    // Stops listening after the first usable fix, so currentLocation stays fixed
                    // until onResume registers again.
                    CXApplication.getInstance().unRegisterSystemEvent(this);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a share; the picked cars arrive as the "car_list" extra.
        if (resultCode == RESULT_OK) {
            // 选择完车辆后进行发送
            ArrayList<MyCarInfo> list = (ArrayList<MyCarInfo>) data.getSerializableExtra("car_list");
            doPositionShare(list);
        }
    }

    /**
     * 实际的分享操作
     * 
     * @param list
     */
    private void doPositionShare(ArrayList<MyCarInfo> list) {
        // The activity acts as both context and response listener, so the result comes back
        // through onSuccess or onFail.
        SharePosition positionShareLogic = new SharePosition(this, this);
        PositionShareRequest request = new PositionShareRequest();
        // Depends on selectedPoiInfo, which onInfoSelected sets or onCreate restores. Latitude and
        // longitude are sent as decimal strings, so 31.23 becomes "31.23".
        request.setAddr(this.selectedPoiInfo.address);
        request.setCoordinateFormat("1");
        request.setLat(selectedPoiInfo.location.latitude + "");
        request.setLon(selectedPoiInfo.location.longitude + "");
        request.setShareObjectList(getShareObjectList(list));

        positionShareLogic.start(request);
    }

    /**
     * Turns each car into a ShareObject of type "1" keyed by its car number. For example, two cars
     * give two objects in the same order. An empty list yields null, not an empty list.
     */
    private List<ShareObject> getShareObjectList(ArrayList<MyCarInfo> list) {

        List<ShareObject> shareObjectList = null;

        if (list.size() > 0) {
            shareObjectList = new ArrayList<ShareObject>();

            for (int i = 0; i < list.size(); i++) {
                MyCarInfo item = (MyCarInfo) (list.get(i));
                ShareObject shareObject = new ShareObject("1", item.getCarNumber());
                shareObjectList.add(shareObject);
            }
        }

        return shareObjectList;
    }

    /**
     * 用户选择了其中一个sugestion
     * 
     * @param poiInfo
     */
    private void onInfoSelected(PoiInfo poiInfo) {
        // 获取车辆信息
        this.selectedPoiInfo = new PoiInfoEx(poiInfo);
        // Stores the choice before branching so both paths share the same point. A null list, or
        // any count other than one, opens the car picker with request code 100. Exactly one bound
        // car is shared directly with the loading dialog shown.
        List<MyCarInfo> list = CXApplication.getInstance().getBindedCarList();
        if (list == null || list.size() != 1) {
            // 用户可选则的车辆
            Intent intent = new Intent(PositionShareActivity.this, MyCarListActivity.class);
            startActivityForResult(intent, 100);
        }
        else {
            ArrayList<MyCarInfo> listA = new ArrayList<MyCarInfo>();
            listA.add((MyCarInfo) list.get(0));
            showDialog();
            doPositionShare(listA);
        }
    }

    @Override
    public void onSuccess(PositionShareResponse response) {
        // On success the dialog is closed, a toast is shown and the activity ends; on failure the
        // activity stays open so the user can choose again.
        dismissDialog();
        // 显示一个提示
        showToast(this, R.string.share_success_tip);

        finish();
    }

    @Override
    public void onFail(ResponseHead resHead) {
        dismissDialog();
        // The message text is taken from the response head by ErrorMessageUtil.
        showToast(this, ErrorMessageUtil.getErrorMsg(this, resHead));

    }

    private void showDialog() {
        // The dialog is built once and reused, and show is skipped if it is already visible.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("loading......");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    private void dismissDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

}
