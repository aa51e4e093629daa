/*
 * Shows the signed-in user's footprint points as markers on a Baidu map, and lets the user switch
 * footprint recording on or off or open a playback screen. onCreate finds the views and creates
 * three request helpers, then starts two requests one after the other: one for the open status and
 * one for the trace list. Each helper reports back through the listener callbacks on this
 * activity, which update the UI. mOpenFlg holds the "0"/"1" open state shared by the click handler
 * and the status callbacks: a click flips it before the update is sent, and a failed update flips
 * it back. startLoading, stopLoading and the failure callbacks swap between the loading, content,
 * empty and network-error layouts.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.mine.GetMineFootprintOpenStatus;
import cn.sh.changxing.mobile.mijia.cloud.mine.UpdateFootprintOpenStatus;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.FootprintOpenStatusEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.FootprintOpenStatusReqEntity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Trace;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetMyTraceListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetMyTraceRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetTraceResponse;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description：我的轨迹记录界面
 */
public class MineFootprintActivity extends BaseActivity implements
        View.OnClickListener, GetMyTraceListHttp.IOnRespReceiveToTraceListener,
        GetMineFootprintOpenStatus.OnGetMineFootprintOpenStatusListener,
        UpdateFootprintOpenStatus.OnUpdateFootprintOpenStatusListener {
    private static MyLogger logger = MyLogger.getLogger(MineFootprintActivity.class.getSimpleName());
    /**
     * Page size and index are sent with each trace request; with the index left at 1, one call
     * asks for the first page of up to 5000 points.
     */
    private final int mPageSize = 5000;
    private int mPageIndex = 1;
    private ImageButton mBackButton;
    private TextView mOpen;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private TextView mPlay; // 播放
    private GetMyTraceListHttp mGetTraceLogic;
    private LoginDataAdapter mLoginDataAdapter; // 登录数据访问类
    /**
     * Holds the points drawn on the map and handed to the playback screen; each successful
     * response replaces it, so it can become null.
     */
    private ArrayList<Trace> mTraceList;
    private GetMineFootprintOpenStatus mGetTraceStatus;
    private UpdateFootprintOpenStatus mUpdateTraceStatus;
    /**
     * Open state as text: "1" makes the title button offer to close, and "0" makes it offer to
     * open.
     */
    private String mOpenFlg = "0";
    private RelativeLayout mEmptyLay;
    private RelativeLayout mListLayout;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mNetworkAnomalyLayout;
    private ImageView mLoading;// 加载图片
    private AnimationDrawable mAnimationDrawable;
    //是否显示Loading画面
    private boolean mShowLoading = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_footprint);
        // Order matters: views and helpers must exist before the two requests start, because the
        // helpers are created in setControlObject and the callbacks touch mOpen and the layouts.
        getControlObject();
        setControlObject();
        initOpenStatus();
        startGetTrace();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is given the activity's resume, pause and destroy events, as the Baidu map
        // SDK expects for its map view.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * 获取界面控件对象
     */
    private void getControlObject() {
        mLoginDataAdapter = new LoginDataAdapter(this);
        mBackButton = (ImageButton) findViewById(R.id.mine_footprint_tilte_back);
        mOpen = (TextView) findViewById(R.id.mine_footprint_title_open);
        mMapView = (MapView) findViewById(R.id.mine_footprint_bmapView);
        mBaiduMap = mMapView.getMap();
        mPlay = (TextView) findViewById(R.id.mine_footprint_play);
        mTraceList = new ArrayList<Trace>();
        mListLayout = (RelativeLayout)findViewById(R.id.mine_footprint_layout);
        mLoadingLayout = (RelativeLayout)findViewById(R.id.mine_footprint_loading_layout);
        mNetworkAnomalyLayout = (RelativeLayout)findViewById(R.id.mine_footprint_newwork_anomaly_layout);
        mLoading = (ImageView) findViewById(R.id.common_loading_img);
        // The loading animation is set as the background and read back, and the cast to
        // AnimationDrawable relies on that resource being a frame animation.
        mLoading.setBackgroundResource(R.animator.loading);
        mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
        mEmptyLay = (RelativeLayout)findViewById(R.id.mine_footprint_empty_lay);
    }

    /**
     * 设置界面控件对象
     */
    private void setControlObject() {
        mBackButton.setOnClickListener(this);
        mOpen.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        // Each helper reports through this activity as its listener, so setReqResultListener must
        // run before any start call.
        mGetTraceLogic = new GetMyTraceListHttp(this);
        mGetTraceLogic.setReqResultListener(this);
        mGetTraceStatus = new GetMineFootprintOpenStatus();
        mGetTraceStatus.setReqResultListener(this);
        mUpdateTraceStatus = new UpdateFootprintOpenStatus(this);
        mUpdateTraceStatus.setReqResultListener(this);
    }

    private void initOpenStatus() {
        // The toggle stays disabled until the status request answers, on success or failure, so
        // the user cannot flip a state that is not yet known.
        mOpen.setEnabled(false);
        FootprintOpenStatusReqEntity reqEntity = new FootprintOpenStatusReqEntity();
        reqEntity.setUserId(new LoginDataAdapter(this).getAccountKey());
        mGetTraceStatus.start(reqEntity);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.mine_footprint_tilte_back:
                finish();
                break;
            //开启/关闭足迹
            case R.id.mine_footprint_title_open:
                // The toggle is disabled until the update callback arrives; the flag is flipped
                // first, so "0" becomes "1" and is sent, and the fail callback flips it back.
                mOpen.setEnabled(false);
                FootprintOpenStatusEntity reqEntity = new FootprintOpenStatusEntity();
                if ("0".equals(mOpenFlg)) {
                    mOpenFlg = "1";
                } else {
                    mOpenFlg = "0";
                }
                reqEntity.setOpenFlg(mOpenFlg);
                mUpdateTraceStatus.start(reqEntity);
                break;
            //播放
            case R.id.mine_footprint_play:
                //跳转回放轨迹界面
                Intent intent = new Intent(this, MineFootprintPlayActivity.class);
                // The current list goes to the playback screen as a parcelable list extra under
                // this key, so Trace must be Parcelable.
                intent.putParcelableArrayListExtra("MINE_FOOTPRINT_LIST", mTraceList);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    /**
     * 发送轨迹信息请求
     */
    private void startGetTrace() {
        // While loading, the list and network-error layouts are hidden behind the loading layout.
        if(mShowLoading) {
            startLoading();
        }
        // 实例化请求参数实体
        GetMyTraceRequest request = new GetMyTraceRequest();
        request.setPageSize(String.valueOf(mPageSize));
        request.setPageIndex(String.valueOf(mPageIndex));
        mGetTraceLogic.start(request);
    }

    /**
     * 发送轨迹信息请求成功时回调
     */
    @Override
    public void onSuccessToTrace(GetTraceResponse getTraceResponse) {
        logger.d("onSuccessToTrace...");
        // stopLoading makes the list layout visible, and the empty branch below hides it again.
        stopLoading();
        if (getTraceResponse != null) {
            // A null response leaves the previous list in place; a response whose list is null
            // makes mTraceList null.
            mTraceList = (ArrayList) getTraceResponse.getTraceList();
        }
        if (mTraceList == null || mTraceList.size() == 0) {
            // With no points, play is made unclickable so the playback screen is not opened with
            // an empty list.
            mPlay.setClickable(false);
            Toast.makeText(this, this.getResources().getString(R.string.mine_footprint_no_data), Toast.LENGTH_SHORT).show();
            mEmptyLay.setVisibility(View.VISIBLE);
            mListLayout.setVisibility(View.GONE);
        }else{
            mListLayout.setVisibility(View.VISIBLE);
            mPlay.setClickable(true);
        }
        // 在地图上标出所有轨迹点
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A null list draws nothing; an empty list still reaches the bounds builder below
                // with no points in it.
                if (mTraceList == null) {
                    return;
                }
                List<LatLng> points = new ArrayList<LatLng>();
                OverlayOptions option = new MarkerOptions();
                // 将所有的点放入到一个区域当中
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Each point becomes a marker whose z-index equals its position in the list, so
                // later points draw above earlier ones; the bounds builder grows to cover every
                // point.
                for (int i = 0; i < mTraceList.size(); i++) {
                    Trace trace = mTraceList.get(i);
                    // 获取地点位置信息
                    Location location = trace.getLocation();
                    // 获取坐标
                    LatLng latLng = new LatLng(Double.parseDouble(location
                            .getLat()), Double.parseDouble(location.getLon()));
                    points.add(latLng);
                    // 图标
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.mine_footprint_icon);
                    // 地标
                    option = new MarkerOptions().position(latLng).zIndex(i)
                            .icon(bitmap);
                    mBaiduMap.addOverlay(option);
                    builder.include(latLng);
                }
                LatLngBounds latlngBounds = builder.build();
                android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // 把所有点放在地图中间
                final MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLngBounds(latlngBounds, dm.widthPixels,
                                dm.heightPixels);
                mBaiduMap.animateMapStatus(u);
                // The same update runs again when the map reports that it has loaded, so the fit
                // is applied once the map is ready too.
                mBaiduMap
                        .setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

                            @Override
                            public void onMapLoaded() {
                                mBaiduMap.animateMapStatus(u);
                            }
                        });

            }
        });

    }

    /**
     * 发送请求失败时回调
     */
    @Override
    public void onFailToTrace(ResponseHead resHead) {
        stopLoading();
        String strErr;
        // While mShowLoading is set, a failure swaps the loading view for the network-error layout
        // instead of a toast; otherwise the server's error text, or a default text when there is
        // no header, is toasted.
        if(mShowLoading) {
            mListLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
        } else {
            if (resHead != null) {
                //取得表示错误信息的文字并显示在画面上
                strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
            } else {
                strErr = this.getResources().getString(R.string.txt_get_opinion_fail);
            }
            logger.d("onFailToTrace" + strErr);
            Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpdateFootprintOpenStatusSuccess() {
        // mOpenFlg already holds the new state: "0" means footprints were just closed, so the
        // button now offers to open them.
        mOpen.setEnabled(true);
        String str = null;
        //关闭足迹
        if("0".equals(mOpenFlg)){
            str = this.getResources().getString(R.string.set_footprint_success_close);
            mOpen.setText(this.getResources().getString(R.string.open));
        } else {
            //开启足迹
            str = this.getResources().getString(R.string.set_footprint_success_open);
            mOpen.setText(this.getResources().getString(R.string.close));
        }
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onUpdateFootprintOpenStatusFail(ResponseHead resHead) {
        mOpen.setEnabled(true);
        // 设置失败，恢复原来的状态
        if ("0".equals(mOpenFlg)) {
            mOpenFlg = "1";
        } else {
            mOpenFlg = "0";
        }
        String strErr;
        if (resHead != null) {
            //取得表示错误信息的文字并显示在画面上
            strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
        } else {
            strErr = this.getResources().getString(R.string.set_footprint_fail);
        }
        logger.d("onUpdateFootprintOpenStatusFail" + strErr);
        Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetMineFootprintOpenStatusSuccess(FootprintOpenStatusEntity routeListEntity) {
        mOpen.setEnabled(true);
        // stopLoading also shows the list layout, and this can run before the trace list has
        // arrived.
        stopLoading();
        // A null entity or "0" counts as closed; any other flag value counts as open.
        if (routeListEntity == null || "0".equals(routeListEntity.getOpenFlg())) {
            mOpenFlg = "0";
            mOpen.setText(this.getResources().getString(R.string.open));
        } else {
            mOpenFlg = "1";
            mOpen.setText(this.getResources().getString(R.string.close));
        }
    }

    @Override
    public void onGetMineFootprintOpenStatusFail(ResponseHead resHead) {
        mOpen.setEnabled(true);
        stopLoading();
        String strErr;
        // The same split as in onFailToTrace: the error layout while mShowLoading is set,
        // otherwise a toast with the server's message or a default text.
        if(mShowLoading) {
            mListLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mNetworkAnomalyLayout.setVisibility(View.VISIBLE);
        } else {
            if (resHead != null) {
                //取得表示错误信息的文字并显示在画面上
                strErr = ErrorMessageUtil.getErrorMsg(this, resHead);
            } else {
                strErr = this.getResources().getString(R.string.get_footprint_fail);
            }
            logger.d("onGetMineFootprintOpenStatusFail" + strErr);
            Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开启动画
     */
    private void startLoading() {
        // The animation starts before the layouts swap, so the loading image is already animating
        // when it becomes visible.
        mAnimationDrawable.start();
        mListLayout.setVisibility(View.GONE);
        mNetworkAnomalyLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭动画
     */
    private void stopLoading() {
        // The animation is stopped only if it is running, since several callbacks call this method
        // and one may run after another has already stopped it.
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        mListLayout.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
    }


}
