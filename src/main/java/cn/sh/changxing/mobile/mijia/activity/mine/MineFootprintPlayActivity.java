/*
 * Replays a list of footprint points on a map, one step per second, driven by a Handler and a
 * single Runnable. The trace list comes from the intent or, given a user id, from an asynchronous
 * request whose callbacks feed the same setTraceList. setTraceList turns the traces into map
 * points and starts playback. playStep draws the path so far and a marker at the current point,
 * then schedules itself until the last point. mPlayIndex and mIsPlaying are shared by start,
 * pause, the play button and the lifecycle methods, which stop the Runnable on pause and on
 * destroy.
 */
package cn.sh.changxing.mobile.mijia.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.BaseActivity;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.Trace;
import cn.sh.changxing.mobile.mijia.cloud.together.http.GetUserTraceListHttp;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserTraceListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetTraceResponse;
import cn.sh.changxing.mobile.mijia.entity.comm.Location;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 足迹回放：在地图上按顺序逐点回放足迹。足迹由MineFootprintActivity以"MINE_FOOTPRINT_LIST"传入，
 * 或按"userId"(聊天中他人分享的足迹)从服务器取得
 */
public class MineFootprintPlayActivity extends BaseActivity implements View.OnClickListener,
        GetUserTraceListHttp.IOnRespReceiveGetUserTraceListListener {
    private static MyLogger logger = MyLogger.getLogger(MineFootprintPlayActivity.class.getSimpleName());

    // 回放时每个足迹点的间隔(毫秒)
    private static final int PLAY_STEP_TIME = 1000;
    // 按userId取得足迹时一次取得的件数，与MineFootprintActivity相同
    private static final int PAGE_SIZE = 5000;

    private ImageButton mBackButton;
    private TextView mPlayButton;
    private TextView mInfoText;
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private List<Trace> mTraceList;
    /**
     * Points parsed from the traces that have coordinates, so it can hold fewer items than
     * mTraceList.
     */
    private List<LatLng> mPoints = new ArrayList<LatLng>();
    // 下一个回放的点
    private int mPlayIndex = 0;
    private boolean mIsPlaying = false;
    private Handler mHandler = new Handler();
    private Overlay mLineOverlay;
    private Overlay mMarkerOverlay;
    private GetUserTraceListHttp mGetUserTraceHttp;

    /**
     * The same Runnable instance is posted every time, so removeCallbacks can cancel any pending
     * step.
     */
    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            playStep();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_footprint_play);
        getControlObject();
        initData(getIntent());
    }

    private void getControlObject() {
        mBackButton = (ImageButton) findViewById(R.id.mine_footprint_play_back);
        mPlayButton = (TextView) findViewById(R.id.mine_footprint_play_btn);
        mInfoText = (TextView) findViewById(R.id.mine_footprint_play_info);
        mMapView = (MapView) findViewById(R.id.mine_footprint_play_bmapView);
        mBaiduMap = mMapView.getMap();
        mBackButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        // The play button stays disabled until setTraceList finds at least one point.
        mPlayButton.setEnabled(false);
    }

    private void initData(Intent intent) {
        // A passed list takes priority over a user id; when neither is given, the no-data message
        // is shown.
        ArrayList<Trace> list = intent.getParcelableArrayListExtra("MINE_FOOTPRINT_LIST");
        if (list != null) {
            setTraceList(list);
            return;
        }
        String userId = intent.getStringExtra("userId");
        if (userId != null) {
            mGetUserTraceHttp = new GetUserTraceListHttp(this, this);
            GetUserTraceListRequest request = new GetUserTraceListRequest();
            request.setUserId(userId);
            // Only the first page is requested, holding up to PAGE_SIZE items.
            request.setPageSize(String.valueOf(PAGE_SIZE));
            request.setPageIndex("1");
            mGetUserTraceHttp.start(request);
        } else {
            setTraceList(null);
        }
    }

    /**
     * 设置回放的足迹，有足迹时开始回放
     */
    private void setTraceList(List<Trace> list) {
        mTraceList = list;
        mPoints.clear();
        if (mTraceList != null) {
            for (Trace trace : mTraceList) {
                Location location = trace.getLocation();
                // Traces without a location, or with a null latitude or longitude, are skipped.
                if (location == null || location.getLat() == null || location.getLon() == null) {
                    continue;
                }
                mPoints.add(new LatLng(Double.parseDouble(location.getLat()),
                        Double.parseDouble(location.getLon())));
            }
        }
        // An empty result shows the no-data text and a toast, and leaves the play button disabled.
        if (mPoints.isEmpty()) {
            mInfoText.setText(R.string.mine_footprint_no_data);
            Toast.makeText(this, R.string.mine_footprint_no_data, Toast.LENGTH_SHORT).show();
            return;
        }
        mPlayButton.setEnabled(true);
        startPlay();
    }

    private void startPlay() {
        // 回放完后再次播放时从头开始
        if (mPlayIndex >= mPoints.size()) {
            mPlayIndex = 0;
        }
        mIsPlaying = true;
        mPlayButton.setText(R.string.mine_footprint_play_pause);
        // post runs the first step without the one-second delay.
        mHandler.post(mPlayRunnable);
    }

    private void pausePlay() {
        mIsPlaying = false;
        // The pending step is removed while the index is kept for resuming.
        mHandler.removeCallbacks(mPlayRunnable);
        mPlayButton.setText(R.string.mine_footprint_play_start);
    }

    /**
     * 回放一个点：连线到该点，标记移到该点并移到地图中心
     */
    private void playStep() {
        // A step that arrives after a pause or past the end does nothing.
        if (!mIsPlaying || mPlayIndex >= mPoints.size()) {
            return;
        }
        LatLng point = mPoints.get(mPlayIndex);
        // The line is rebuilt from scratch on every step; at index 0 no line is drawn, which also
        // clears the line left by an earlier playback.
        if (mLineOverlay != null) {
            mLineOverlay.remove();
            mLineOverlay = null;
        }
        // 折线至少需要两个点
        if (mPlayIndex > 0) {
            // The subList view is copied into a new list before it is given to the polyline.
            // Example: at index 2 the line joins points 0, 1 and 2.
            mLineOverlay = mBaiduMap.addOverlay(new PolylineOptions()
                    .points(new ArrayList<LatLng>(mPoints.subList(0, mPlayIndex + 1)))
                    .color(0xFF1776CC).width(10));
        }
        if (mMarkerOverlay != null) {
            mMarkerOverlay.remove();
        }
        mMarkerOverlay = mBaiduMap.addOverlay(new MarkerOptions().position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mine_footprint_icon)));
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));

        // The info text comes from the trace at the same index, clamped to the last trace.
        Trace trace = mTraceList.get(Math.min(mPlayIndex, mTraceList.size() - 1));
        Location location = trace.getLocation();
        StringBuilder info = new StringBuilder();
        if (trace.getTraceTime() != null) {
            info.append(trace.getTraceTime()).append(' ');
        }
        if (location != null && location.getAddress() != null) {
            info.append(location.getAddress());
        }
        mInfoText.setText(info.toString());

        // The index advances after drawing, and the next step is queued only while points remain.
        // With 3 points, steps run at 0, 1 and 2 seconds, and playback then stops with the index
        // at 3.
        mPlayIndex++;
        if (mPlayIndex < mPoints.size()) {
            mHandler.postDelayed(mPlayRunnable, PLAY_STEP_TIME);
        } else {
            // 回放结束
            mIsPlaying = false;
            mPlayButton.setText(R.string.mine_footprint_play_start);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mine_footprint_play_back:
            finish();
            break;
        case R.id.mine_footprint_play_btn:
            if (mIsPlaying) {
                pausePlay();
            } else {
                startPlay();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onSuccessGetUserTraceList(GetTraceResponse response) {
        logger.d("onSuccessGetUserTraceList...");
        // A null response is handled like an empty list.
        setTraceList(response == null ? null : response.getTraceList());
    }

    @Override
    public void onFailGetUserTraceList(ResponseHead head) {
        // A failure only shows a message, and the play button stays disabled.
        String strErr;
        if (head != null) {
            strErr = ErrorMessageUtil.getErrorMsg(this, head);
        } else {
            strErr = getString(R.string.get_footprint_fail);
        }
        logger.d("onFailGetUserTraceList:" + strErr);
        Toast.makeText(this, strErr, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops playback, and it does not resume on its own.
        pausePlay();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The pending step and the request are cancelled before the map view is destroyed.
        mHandler.removeCallbacks(mPlayRunnable);
        if (mGetUserTraceHttp != null) {
            mGetUserTraceHttp.cancel();
        }
        mMapView.onDestroy();
        super.onDestroy();
    }
}
