/*
 * A panel of map buttons laid over a Baidu map: a traffic toggle, a display-settings button, a
 * my-car button, zoom in and out, and a location-mode button. initComponent must run after the
 * child views exist and while the context is an LbsActivity. It takes the BaiduMap from the
 * activity's map view fragment, stores the zoom limits, matches the traffic layer to the stored
 * flag, finds the buttons, and registers listeners with the manager and data adapters. Those
 * listener callbacks keep the location-mode icon and the my-car visibility current, and dispose
 * unregisters them.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.fragment.lbs.MapOperFragment;
import cn.sh.changxing.mobile.mijia.preference.adapter.LbsDataAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;

/**
 * 地图操作的UI Layer
 * 
 */
public class MapOperViewLayer extends RelativeLayout implements IOperViewLayer, View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Gap in pixels between the right edge of the location-mode button and the map scale control
     * placed by setScaleViewLayout.
     */
    private static final float SCALE_VIEW_MARGIN_LEFT = 10.0f;

    /**
     * Kept so initComponent can cast it to LbsActivity; the layer works only when hosted by that
     * activity.
     */
    private Context mContext;

    /**
     * Stays null until initComponent, so every path that reaches the activity or its fragments
     * depends on that call having run.
     */
    private LbsActivity mActivity;

    private LbsDataAdapter mLbsDataAdapter;

    /**
     * Shared instance from getInstance; listeners added to it outlive this view unless dispose
     * removes them.
     */
    private BdLbsManagerAdapter mBdLbsManagerAdapter;

    /**
     * Receives location-mode and map-centre changes and switches the icon on the location-mode
     * button.
     */
    private LbsManagerListenerImpl mLbsManagerListenerImpl;

    /**
     * Receives my-car switch changes from the data adapter and shows or hides the my-car button.
     */
    private OnDataSetListenerImpl mOnDataSetListenerImpl;
    
    /**
     * 百度地图对象
     */
    private BaiduMap mBaiduMap;

    /** 交通路况开关 */
    private TextView mTxtSwitchTrafficEnabledFlag;

    /** 地图展示设置按钮 */
    private TextView mTxtDisplaySetting;

    /** 我的车辆按钮 */
    private ImageButton mImgBtnMyCar;

    /** 放大按钮 */
    private ImageButton mImgBtnZoomIn;

    /** 缩小按钮 */
    private ImageButton mImgBtnZoomOut;

    /** 地图定位模式按钮 */
    private ImageButton mBtnLocMode;

    /**
     * 最大的显示级别
     */
    private float mMaxZoomLevel;

    /**
     * 最小的显示级别
     */
    private float mMinZoomLevel;
    
    /**
     * 是否许可我的车辆按钮可见
     */
    private boolean mIsPermitMyCarBtnVisible;

    /**
     * Zooms by exactly one level from the current status, so a map at zoom 15 animates to 16 or
     * 14; the limits are not checked here, because controlZoomShow disables the buttons once a
     * change has finished.
     */
    private OnClickListener mBtnZoomClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MapStatus status = mBaiduMap.getMapStatus();
			
			switch (v.getId()) {
				case R.id.btn_map_oper_zoom_in:
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(status.zoom + 1));
					break;
				case R.id.btn_map_oper_zoom_out:
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(status.zoom - 1));
					break;
	
				default:
					break;
			}
		}
	};
    
    /**
     * Only the finished callback does anything, so the zoom buttons update after an animation
     * settles rather than on every frame.
     */
    private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus arg0) {

		}

		@Override
		public void onMapStatusChangeFinish(MapStatus arg0) {
			controlZoomShow();
		}

		@Override
		public void onMapStatusChange(MapStatus arg0) {

		}
    };
	
    /**
     * Creates a new instance.
     * 
     * @param context Context
     */
    public MapOperViewLayer(Context context) {
        super(context);

        // 初始化成员数据
        this.initMemberData(context);
    }

    /**
     * Creates a new instance.
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public MapOperViewLayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化成员数据
        this.initMemberData(context);
    }

    /**
     * Creates a new instance.
     * 
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle defStyle
     */
    public MapOperViewLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 初始化成员数据
        this.initMemberData(context);
    }

    /**
     * 初始化成员数据
     * 
     * @param context Context
     */
    private void initMemberData(Context context) {
        // Does not touch child views or the activity, because the layout may not be inflated yet
        // and the context is not yet cast.
        this.mContext = context;
        this.mBdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();
        this.mLbsManagerListenerImpl = new LbsManagerListenerImpl();
        this.mLbsDataAdapter = new LbsDataAdapter(mContext);
        // mImgBtnMyCar is still null at this point, so the refresh inside the setter is skipped
        // and the call only sets the flag to false.
        this.setIsPermitMyCarBtnVisible(false);
        this.mOnDataSetListenerImpl = new OnDataSetListenerImpl();
    }

    /**
     * 获取操作UI
     */
    private void getControlObjects() {
        // 交通路况开关
        this.mTxtSwitchTrafficEnabledFlag = (TextView) findViewById(R.id.txt_map_oper_switch_traffic_enabled_flag);

        // 显示设置按钮
        this.mTxtDisplaySetting = (TextView) findViewById(R.id.txt_map_oper_display_setting);

        // 我的车辆按钮
        this.mImgBtnMyCar = (ImageButton) findViewById(R.id.btn_map_oper_my_car);

        // 缩放控制放大按钮
        this.mImgBtnZoomIn = (ImageButton) findViewById(R.id.btn_map_oper_zoom_in);

        // 缩放控制缩小按钮
        this.mImgBtnZoomOut = (ImageButton) findViewById(R.id.btn_map_oper_zoom_out);

        // 移动到当前位置按钮
        this.mBtnLocMode = (ImageButton) findViewById(R.id.btn_map_oper_my_location);
    }

    /**
     * 设置操作UI
     */
    private void setControlObjects() {
    	
    	// 注册百度地图管理对象事件监听器
        this.mBdLbsManagerAdapter.addLbsManagerListener(this.mLbsManagerListenerImpl);
        
        //交通路况开关
        this.mTxtSwitchTrafficEnabledFlag.setOnClickListener(this);
        
        // 显示设置按钮
        this.mTxtDisplaySetting.setOnClickListener(this);

        // 我的车辆按钮
        this.mImgBtnMyCar.setOnClickListener(this);

        // 移动到当前位置按钮
        this.mBtnLocMode.setOnClickListener(this);

        // 地图缩放按钮
        this.mImgBtnZoomIn.setOnClickListener(mBtnZoomClickListener);
        // Both zoom buttons share one listener, which uses the view id to choose the direction.
        this.mImgBtnZoomOut.setOnClickListener(mBtnZoomClickListener);

        //注册设置数据事件监听器
        this.mLbsDataAdapter.addOnDataSetListener(this.mOnDataSetListenerImpl);

        // 初始化“我的车辆”按钮可见状态
        this.setupImgBtnMyCarControlState();

        //初始化定位模式按钮背景
        this.setupBtnLocModeControlState();
        //初始化是否显示交通路况信息
        this.setupSwitchTrafficEnabledControlState();
    }

    /**
     * 设置 “我的车辆”控件状态
     */
    private void setupImgBtnMyCarControlState() {
        // The button shows only when two conditions hold: permission is granted and the stored
        // my-car switch flag is true. In every other case it is GONE.
        if(this.mImgBtnMyCar != null) {
            if (this.isPermitMyCarBtnVisible()) {
                if (this.mLbsDataAdapter.getMyCarSwitchFlag()) {
                    this.mImgBtnMyCar.setVisibility(View.VISIBLE);
                } else {
                    this.mImgBtnMyCar.setVisibility(View.GONE);
                }
            } else {
                this.mImgBtnMyCar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置“我的车辆”控件状态
     * 
     * @param setFlag boolean
     */
    private void setupImgBtnMyCarControlState(boolean setFlag) {
        // Same rule as the overload without arguments, but it uses the flag delivered by the
        // data-set callback instead of reading it from the adapter again.
        if(this.mImgBtnMyCar != null) {
            if (this.isPermitMyCarBtnVisible()) {
                if (setFlag) {
                    this.mImgBtnMyCar.setVisibility(View.VISIBLE);
                } else {
                    this.mImgBtnMyCar.setVisibility(View.GONE);
                }
            } else {
                this.mImgBtnMyCar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 定位模式图标
     */
    private void setupBtnLocModeControlState() {
        // Three icons are possible: return-to-position when the current position is off centre;
        // north-up when it is centred in NORMAL mode; head-up when it is centred in any other
        // mode. LbsManagerListenerImpl repeats this mapping.
        if (!mBdLbsManagerAdapter.isCCPOnMapCenter()) {
            this.mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_return_ccp);
        } else {
            if (this.mBdLbsManagerAdapter.getCurrLocationMode() == MyLocationConfiguration.LocationMode.NORMAL) {
                this.mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_north_up);
            } else {
                this.mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_head_up);
            }
        }
    }

    /**
     * 交通路况信息
     */
    private void setupSwitchTrafficEnabledControlState() {
        // Only the button background changes here; the map's traffic layer is set in
        // initBaiduMapStatus and onClick.
        if (!this.mLbsDataAdapter.getLbsMapTrafficEnabledFlg()) {
            this.mTxtSwitchTrafficEnabledFlag.setBackgroundResource(R.drawable.selector_btn_lbs_map_road_traffic_info_off);
        } else {
            this.mTxtSwitchTrafficEnabledFlag.setBackgroundResource(R.drawable.selector_btn_lbs_map_road_traffic_info_on);
        }
    }
    
	// 按当前缩放级别启用或禁用缩放按钮
	private void controlZoomShow() {
		float currentZoom = mBaiduMap.getMapStatus().zoom;
		// With limits of 3 and 21, for example: at 21 zoom-in is disabled; at 3 zoom-out is
		// disabled; at 10 both are enabled. Each check re-enables the other button, so a button
		// disabled at one limit comes back once the map moves away from it.
		if (currentZoom >= mMaxZoomLevel) {
			mImgBtnZoomIn.setEnabled(false);
			mImgBtnZoomOut.setEnabled(true);
		} else {
			mImgBtnZoomIn.setEnabled(true);
		}
		if (currentZoom <= mMinZoomLevel) {
			mImgBtnZoomOut.setEnabled(false);
			mImgBtnZoomIn.setEnabled(true);
		} else {
			mImgBtnZoomOut.setEnabled(true);
		}

	}
    
    private void initBaiduMapStatus(){
    	// Must run before getControlObjects and setControlObjects, because the zoom limits and
    	// mBaiduMap are read by later click and status handlers.
    	mBaiduMap = mActivity.getMapViewFragment().getBaiduMap();
    	
    	//添加地图状态变化监听
    	mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
    	
    	//最大缩放
    	mMaxZoomLevel = mBaiduMap.getMaxZoomLevel();
    	
    	//最小缩放
    	mMinZoomLevel = mBaiduMap.getMinZoomLevel();
    	
    	//是否显示交通路况
    	if(mLbsDataAdapter.getLbsMapTrafficEnabledFlg()){
    		// setTrafficEnabled is called only when the map's current state differs from the
    		// stored flag.
    		if(!mBaiduMap.isTrafficEnabled()){
    			mBaiduMap.setTrafficEnabled(true);
    		}
    	}else{
    		if(mBaiduMap.isTrafficEnabled()){
    			mBaiduMap.setTrafficEnabled(false);
    		}
    	}
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs on every layout pass, so the scale control follows this panel when its size or
        // position changes. It relies on mActivity already being set.
        super.onLayout(changed, left, top, right, bottom);

        // 设置比例控件布局
        this.setScaleViewLayout();
    }

    @Override
    public void initComponent() {

        // 获取当前Activity
        this.mActivity = (LbsActivity) mContext;
        
        // Order matters: the map is fetched first, then the views are found, and only then are
        // listeners and states applied to those views.
        initBaiduMapStatus();
        
        // 获取操作UI
        this.getControlObjects();

        // 设置操作UI
        this.setControlObjects();
    }

    @Override
    public boolean isHiding() {
        // Both INVISIBLE and GONE count as hiding.
        return (this.getVisibility() != View.VISIBLE);
    }

    @Override
    public void appearSelf() {
        // 设置“我的车辆”按钮可见状态
        this.setupImgBtnMyCarControlState();
      //初始化定位模式按钮背景
        this.setupBtnLocModeControlState();
        //初始化是否显示交通路况信息
        this.setupSwitchTrafficEnabledControlState();
        // The three states are refreshed before the layer becomes visible, because changes made
        // while it was hidden may not have been shown.
        this.setVisibility(View.VISIBLE);
        // 设置比例控件布局
        this.setScaleViewLayout();
    }

    @Override
    public void hideSelf() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void dispose() {
    	// Each removal has its own try, so a failure in the first still lets the second listener
    	// be removed.
    	try{
			this.mBdLbsManagerAdapter.removeLbsManagerListener(this.mLbsManagerListenerImpl);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			//释放设置数据事件监听器
			this.mLbsDataAdapter.removeOnDataSetListener(this.mOnDataSetListenerImpl);
		}catch(Exception e){
			e.printStackTrace();
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        //是否显示交通信息
        case R.id.txt_map_oper_switch_traffic_enabled_flag:
            // The map layer and the stored flag are switched together, and the background is then
            // redrawn from the stored flag.
            if (!this.mLbsDataAdapter.getLbsMapTrafficEnabledFlg()) {
                this.mBdLbsManagerAdapter.setTrafficEnabledFlag(mBaiduMap, true);
              //设置交通路况信息
                this.mLbsDataAdapter.setLbsMapTrafficEnabledFlg(true);
            } else {
                this.mBdLbsManagerAdapter.setTrafficEnabledFlag(mBaiduMap, false);
                //设置交通路况信息
                this.mLbsDataAdapter.setLbsMapTrafficEnabledFlg(false);
            }
          //初始化背景是否显示交通路况信息
            this.setupSwitchTrafficEnabledControlState();
            break;
          //显示设置按钮
        case R.id.txt_map_oper_display_setting:
            // Gives the button's top in the coordinates of this layer's parent. For example, a
            // layer top of 300 plus a button offset of 40 gives 340, which is passed as the anchor
            // for the settings fragment.
            int TopY = this.getTop() + mTxtDisplaySetting.getTop();
            // The same button both opens and closes the display-settings fragment.
            if (!mActivity.isMapDisplaySetUIVisible()) {
                mActivity.showMapDisplaySetUIFragment(TopY);
            } else {
                mActivity.closeMapDisplaySetUIFragment();
            }
            break;
          //我的车辆按钮
        case R.id.btn_map_oper_my_car:
            MapOperFragment mapOperFragment = mActivity.getMapOperFragment();
            MapOperFragment.ViewLayerMode curMode = mapOperFragment.getCurMode();
            // Toggles the popup: if it is open, the mode goes back to Normal and the sub layers
            // are redrawn; otherwise the fragment opens it.
            if (curMode == MapOperFragment.ViewLayerMode.MyCarPopupBar) {
                mapOperFragment.setCurMode(MapOperFragment.ViewLayerMode.Normal);
                mapOperFragment.redrawSubViewLayers();
            } else {
                mapOperFragment.openMyCarPopupBar();
            }
            break;
          //移动到当前位置按钮，切换定位模式
        case R.id.btn_map_oper_my_location:
            // The icon is not updated here; the new state arrives through LbsManagerListenerImpl
            // callbacks.
            mActivity.getMapViewFragment().switchLocationMode();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
    
    /**
     * 设置比例控件布局
     */
    public void setScaleViewLayout() {
        // 获取操作面板中的见合适位置
        View relaViewLocMode = this.findViewById(R.id.btn_map_oper_my_location);
        // Places the scale just to the right of the location button. For example, a button at x=20
        // with width 60 gives 20+60+10=90.
        float posX = relaViewLocMode.getX() + relaViewLocMode.getWidth() + SCALE_VIEW_MARGIN_LEFT;
        // Vertical centre of the button in the parent's coordinates; height/2 is integer division,
        // so a height of 45 contributes 22.
        float posY = this.getY() + relaViewLocMode.getY() + relaViewLocMode.getHeight() / 2;
        this.mActivity.getMapViewFragment().setScalePosition(posX, posY);
        // Unlike the scale, the compass gets a fixed point that does not follow the panel.
        this.mActivity.getMapViewFragment().setCompassPosition(new Point(50, 150));
    }

    /**
     * 是否许可我的车辆按钮可见
     * 
     * @return boolean
     */
    public boolean isPermitMyCarBtnVisible() {
        return mIsPermitMyCarBtnVisible;
    }

    /**
     * 是否许可我的车辆按钮可见
     * 
     * @param val boolean
     */
    public void setIsPermitMyCarBtnVisible(boolean val) {
        // Refreshes the button at once, so granting permission shows it only if the stored my-car
        // flag is also true.
        this.mIsPermitMyCarBtnVisible = val;

        // 设置 “我的车辆”控件状态
        this.setupImgBtnMyCarControlState();
    }

    /**
     * 百度地图管理对象事件监听类
     * 
     * 
     */
    private class LbsManagerListenerImpl implements BdLbsManagerAdapter.LbsManagerListener {


        public LbsManagerListenerImpl() {
            super();
        }
        
        @Override
        public void onIsCCPOnMapCenterChanged(boolean isCCPOnMapCenter) {
            // When the position is centred, the icon comes from the manager's current mode and not
            // from a value passed in.
            if (!isCCPOnMapCenter) {
                mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_return_ccp);
            } else {
                if (mBdLbsManagerAdapter.getCurrLocationMode() == MyLocationConfiguration.LocationMode.NORMAL) {
                    mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_north_up);
                } else {
                    mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_head_up);
                }
            }
        }

        @Override
        public void onMapLocationModeChanged(MyLocationConfiguration.LocationMode locationMode) {
            // Any mode other than NORMAL shows the head-up icon.
            if (locationMode == MyLocationConfiguration.LocationMode.NORMAL) {
                mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_north_up);
            } else {
                mBtnLocMode.setBackgroundResource(R.drawable.selector_btn_lbs_map_head_up);
            }
        }
    }
    
    /**
     * 设置数据事件监听类
     * 
     * 
     */
    private class OnDataSetListenerImpl implements LbsDataAdapter.OnDataSetListener {

      /**
       * Called when the my-car switch flag is set; the flag passes directly into the overload with
       * an argument.
       */
      @Override
      public void onMyCarSwitchFlagSet(boolean setFlag) {
        // 设置“我的车辆”控件状态
        setupImgBtnMyCarControlState(setFlag);
      }
    
  }
}
