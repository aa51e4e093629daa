/*
 * A popup bar shown over the map that lists the user's car positions in a swipeable pager and
 * offers a menu of actions on the car on the current page. Car lists come from the shared
 * MyCarManagerLogic, either pulled in appearSelf or pushed through the registered listener. Every
 * change is posted as a Message to mMyCarInfoHandler, which rebuilds the pager, notice text and
 * menu state inside handleMessage. initComponent must run first, since it looks up the child views
 * and registers the listener; dispose unregisters it and stops the read timer.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.share.POIShareActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.logic.lbs.IMyCarManagerListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.MyCarManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MyCarInfoEntity;
import cn.sh.changxing.mobile.mijia.preference.adapter.LbsDataAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.MapPoiMenuGridViewAdapter;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.MyCarInfoViewPagerAdapter;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapMyCarPopupBarViewLayer extends LinearLayout implements IOperViewLayer, AdapterView.OnItemClickListener {
    /**
     * Message codes for mMyCarInfoHandler: UPDATE carries a car list in msg.obj, while CLEAR
     * carries nothing and resets the bar to its searching state.
     */
    private static final int MSG_ID_MY_CAR_INFO_UPDATE = 1;
    private static final int MSG_ID_MY_CAR_INFO_CLEAR = 2;

    private Context mContext;
    private LbsActivity mActivity;
    private ViewPager mMyCarInfoViewPager;
    /**
     * Null before the first update and after a clear; otherwise the list from the last accepted
     * update, indexed the same way as the pager pages.
     */
    private List<MyCarInfoEntity> mMyCarInfoList;
    private TextView mTxtMyCarNotificationInfo;
    private LbsDataAdapter mLbsDataAdapter;
    private BdLbsManagerAdapter mBdLbsManagerAdapter = null;

    private OnPageChangeListenerImpl mOnPageChangeListenerImpl;
    private GridView mMapMenuGridView;
    private MapPoiMenuGridViewAdapter mMapPoiMenuGridViewAdapter;

    /**
     * Singleton shared with other users, so the read timer started and stopped here is the same
     * one they see.
     */
    private MyCarManagerLogic mMyCarManagerLogic = MyCarManagerLogic.getInstance();
    private MyCarManagerListenerImpl mMyCarManagerListenerImpl;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that constructs the
     * view; listener callbacks post here, and all widget changes happen in handleMessage.
     */
    private Handler mMyCarInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_ID_MY_CAR_INFO_UPDATE:
                        Log.d(this.getClass().getSimpleName(), "handleMessage(): message=[MSG_ID_MY_CAR_INFO_UPDATE] has been received.");
                        // An update that arrives while the bar is hidden is dropped, so
                        // mMyCarInfoList keeps the null set by the clear that hideSelf posts.
                        if (!isHiding()) {
                            mMyCarInfoList = (List<MyCarInfoEntity>)msg.obj;
                            // A new adapter is built for every update rather than refreshing the
                            // old one.
                            MyCarInfoViewPagerAdapter myCarInfoViewPagerAdapter = new MyCarInfoViewPagerAdapter(mActivity, mMyCarInfoViewPager, mMyCarInfoList);
                            mMyCarInfoViewPager.setAdapter(myCarInfoViewPagerAdapter);
                            mMyCarInfoViewPager.invalidate();
                            if (mMyCarInfoList.size() > 0) {
                                mTxtMyCarNotificationInfo.setVisibility(TextView.GONE);
                                mTxtMyCarNotificationInfo.setText("");
                                // Recenters the map on the car of whichever page the pager now
                                // reports as current.
                                jumpToCurMyCarPosition(mMyCarInfoViewPager.getCurrentItem());
                            }
                            else {
                                mTxtMyCarNotificationInfo.setText(R.string.lbs_msg_my_car_info_is_blank);
                                mTxtMyCarNotificationInfo.setVisibility(TextView.VISIBLE);
                            }
                            // Recomputes the menu's enabled items from the list just stored, or
                            // just nulled in the clear case.
                            setupMenuGridViewEnabled();
                        }
                        break;
                    case MSG_ID_MY_CAR_INFO_CLEAR:
                        mMyCarInfoViewPager.removeAllViews();
                        mMyCarInfoViewPager.setAdapter(null);
                        mMyCarInfoViewPager.invalidate();
                        mTxtMyCarNotificationInfo.setText(R.string.lbs_msg_searching_my_car_info);
                        mTxtMyCarNotificationInfo.setVisibility(TextView.VISIBLE);
                        mMyCarInfoList = null;
                        setupMenuGridViewEnabled();
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public MapMyCarPopupBarViewLayer(Context context) {
        super(context);
        mContext = context;
        // The cast requires the hosting context to be an LbsActivity; any other context throws
        // ClassCastException during construction.
        mActivity = (LbsActivity)mContext;
    }

    public MapMyCarPopupBarViewLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mActivity = (LbsActivity)mContext;
    }

    public MapMyCarPopupBarViewLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mActivity = (LbsActivity)mContext;
    }

    /**
     * Returning true consumes every touch that reaches this listener, so taps on the bar that no
     * child handles do not fall through to the map behind it.
     */
    private void setInterceptTouchEvent(View view) {
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Child views are looked up by id, so the layout must already be inflated when initComponent
     * runs.
     */
    private void getControlObject() {
        mMyCarInfoViewPager = (ViewPager)findViewById(R.id.viewpager_map_my_car_info);
        mMyCarInfoList = null;
        mTxtMyCarNotificationInfo = (TextView)findViewById(R.id.txt_map_my_car_notification_info);
        mMapMenuGridView = (GridView)findViewById(R.id.gv_lbs_map_my_car_poi_menu);

        mLbsDataAdapter = new LbsDataAdapter(mContext.getApplicationContext());
        mBdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();
        mMyCarManagerListenerImpl = new MyCarManagerListenerImpl();
    }

    private void setControlObject() {
        setInterceptTouchEvent(this);

        mOnPageChangeListenerImpl = new OnPageChangeListenerImpl();
        mMyCarInfoViewPager.setOnPageChangeListener(mOnPageChangeListenerImpl);
        mTxtMyCarNotificationInfo.setText(R.string.lbs_msg_searching_my_car_info);
        mTxtMyCarNotificationInfo.setVisibility(TextView.VISIBLE);

        mMapPoiMenuGridViewAdapter = new MapPoiMenuGridViewAdapter(mContext);
        mMapMenuGridView.setAdapter(mMapPoiMenuGridViewAdapter);
        mMapMenuGridView.setOnItemClickListener(this);

        addMyCarManagerListenerImpl();
        // The listener is always registered, but periodic reads start only when the stored my-car
        // switch flag is on.
        if (mLbsDataAdapter.getMyCarSwitchFlag()) {
            mMyCarManagerLogic.startReadMyCarDataTimerTask();
        }
    }

    private void addMyCarManagerListenerImpl() {
        mMyCarManagerLogic.addMyCarManagerListener(mMyCarManagerListenerImpl);
    }

    /**
     * Besides unregistering, this stops the shared read timer.
     */
    private void removeMyCarManagerListenerImpl() {
        mMyCarManagerLogic.removeMyCarManagerListener(mMyCarManagerListenerImpl);
        mMyCarManagerLogic.stopReadMyCarDataTimerTask();
    }

    /**
     * Items 0, 1 and 3 follow whether any car is known, and item 2 stays disabled. For example, a
     * list of two cars enables 0, 1 and 3, while a null or empty list disables all four.
     */
    private void setupMenuGridViewEnabled() {
        if (mMapPoiMenuGridViewAdapter != null) {
            boolean enabled = false;
            if ((mMyCarInfoList != null) && (mMyCarInfoList.size() > 0)) {
                enabled = true;
            }
            mMapPoiMenuGridViewAdapter.setMenuEnabled(0, enabled);
            mMapPoiMenuGridViewAdapter.setMenuEnabled(1, enabled);//分享
            mMapPoiMenuGridViewAdapter.setMenuEnabled(2, false);//收藏
            mMapPoiMenuGridViewAdapter.setMenuEnabled(3, enabled);//导航
            mMapPoiMenuGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * index is used directly with get; an index past the end throws IndexOutOfBoundsException,
     * which is caught and printed, and the map does not move.
     */
    private void jumpToCurMyCarPosition(int index) {
        try {
            if (mMyCarInfoList == null) {
                Log.w(this.getClass().getSimpleName(), "jumpToCurMyCarPosition(): index=[" + index +  "] and current MyCarInfoList is null!");
            }
            else {
                int count = mMyCarInfoList.size();
                if (count <= 0) {
                    Log.w(this.getClass().getSimpleName(), "jumpToCurMyCarPosition(): index=[" + index +  "] and current MyCarInfoList size=[0]!");
                }
                else {
                    MyCarInfoEntity entity = mMyCarInfoList.get(index);
                    LatLng ll = new LatLng(entity.getLatitude(), entity.getLongitude());
                    mBdLbsManagerAdapter.jumpMapLocation(mActivity.getMapViewFragment().getBaiduMap(), ll);
                }
            }
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void initComponent() {
        getControlObject();
        setControlObject();
    }

    @Override
    public boolean isHiding() {
        // Any visibility other than VISIBLE, whether GONE or INVISIBLE, counts as hiding.
        return (getVisibility() != LinearLayout.VISIBLE);
    }

    @Override
    public void appearSelf() {
        setVisibility(LinearLayout.VISIBLE);
        // Visibility is set before reloading, so the UPDATE message it posts passes the isHiding
        // check in handleMessage.
        initMyCarInfoViewPager();
    }

    @Override
    public void hideSelf() {
        // The guard keeps repeated hide calls from posting extra CLEAR messages.
        if (!isHiding()) {
            setVisibility(GONE);
            clearMyCarInfoViewPager();
        }
    }

    public void dispose() {
        removeMyCarManagerListenerImpl();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (mMyCarInfoList == null) {
                Log.w(this.getClass().getSimpleName(), "onItemClick(): position=[" + position +  "] and current MyCarInfoList is null!");
            }
            else {
                int count = mMyCarInfoList.size();
                if (count <= 0) {
                    Log.w(this.getClass().getSimpleName(), "onItemClick(): position=[" + position +  "] and current MyCarInfoList size=[0]!");
                }
                else {
                    // The car is chosen by the pager's current page, which assumes pages and list
                    // entries share the same order.
                    int pageIndex = mMyCarInfoViewPager.getCurrentItem();
                    MyCarInfoEntity entity = mMyCarInfoList.get(pageIndex);
                    PoiInfoEx poiInfoEx = PoiInfoEx.createMyCarPoiInfoEx(entity);

                    // Position 2 has no case here, so a click on it does nothing even if it were
                    // enabled.
                    switch (position) {
                        case 0://主动搜索
                            //启动周边搜索Fragment
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("PoiInfoEx", poiInfoEx);
                            // Opens the around-search fragment, passing the car as a Parcelable
                            // PoiInfoEx under the key "PoiInfoEx" so the search centers on it.
                            mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_AROUND_POI, LbsActivity.UIFragmentType.TYPE_AROUND_POI.toString(), bundle, true);
                            break;
                        case 1://分享
                            Intent intent = new Intent(mActivity, POIShareActivity.class);
                            Bundle data = new Bundle();
                            // The share activity receives action type 1 together with the car as a
                            // Serializable under "share_info".
                            data.putInt("action_type", 1);
                            data.putSerializable("share_info", poiInfoEx);
                            intent.putExtras(data);
                            mActivity.invokeActivity(intent);
                            break;
                        case 3://导航
                            //实例化导航起点位置信息
                            BDLocation curLocation = CXApplication.getInstance().getCurrentLocation();
                            if (curLocation != null) {
                                MyLocationData locData = new MyLocationData.Builder()
                                        .accuracy(curLocation.getRadius())
                                                // 此处设置开发者获取到的方向信息，顺时针0-360
                                        .direction(curLocation.getDirection())
                                        .latitude(curLocation.getLatitude())
                                        .longitude(curLocation.getLongitude())
                                        .build();

                                //启动导航
                                BdNaviManagerAdapter bdNaviManagerAdapter = BdNaviManagerAdapter.getInstance();
                                bdNaviManagerAdapter.launchDefaultNavigator(mActivity, locData, poiInfoEx);
                            }
                            else {
                                // Without a located start point no navigation is launched, and
                                // only a long toast is shown.
                                String message = mContext.getString(R.string.lbs_msg_map_launch_navigator_failed_because_of_locating_not_finished);
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println("Exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int index) {
            // Swiping to another car recenters the map on it; scroll events are ignored.
            jumpToCurMyCarPosition(index);
        }
    }

    /**
     * Pulls the manager's current list and returns its size. For example, an empty list posts a
     * CLEAR and returns 0, while a list of three cars posts an UPDATE carrying those three and
     * returns 3.
     */
    public int initMyCarInfoViewPager() {
        List<MyCarInfoEntity> myCarInfoList = mMyCarManagerLogic.cloneCurMyCarInfoList();
        int size = myCarInfoList.size();
        if (size > 0) {
            Message msg = mMyCarInfoHandler.obtainMessage();
            msg.what = MSG_ID_MY_CAR_INFO_UPDATE;
            msg.obj = myCarInfoList;
            // The update is posted, not applied directly, so the pager changes only when the
            // handler runs, after this method has returned.
            mMyCarInfoHandler.sendMessage(msg);
        }
        else {
            clearMyCarInfoViewPager();
        }
        return size;
    }

    public void clearMyCarInfoViewPager() {
        // Always posts, even when the bar is hidden; the CLEAR case in handleMessage does not
        // check visibility.
        Message msg = mMyCarInfoHandler.obtainMessage();
        msg.what = MSG_ID_MY_CAR_INFO_CLEAR;
        mMyCarInfoHandler.sendMessage(msg);
    }

    private class MyCarManagerListenerImpl implements IMyCarManagerListener {
        @Override
        public void onMyCarInfoUpdated(List<MyCarInfoEntity> myCarInfoList, boolean ret) {
            // A failed read (ret false) posts nothing, so the bar keeps showing the last
            // successful list.
            if (ret) {
                Message msg = mMyCarInfoHandler.obtainMessage();
                msg.what = MSG_ID_MY_CAR_INFO_UPDATE;
                msg.obj = myCarInfoList;
                mMyCarInfoHandler.sendMessage(msg);
            }
        }
    }
}
