/*
 * Panel that lets the user pick a satellite, 2D or 3D map view and switch three marker overlays
 * (favourite POIs, my car, global eye) on or off. Each choice is applied to the activity's Baidu
 * map and saved through LbsDataAdapter. initComponent must run after the layout's children exist,
 * because it looks them up with findViewById and then restores the saved mode and switch states.
 * The three mode buttons share onClick and the three check boxes share onCheckedChanged, each
 * dispatching on the view id. The host context must be an LbsActivity, whose map fragment supplies
 * the BaiduMap.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter.LbsMapDispMode;
import cn.sh.changxing.mobile.mijia.preference.adapter.LbsDataAdapter;

import com.baidu.mapapi.map.BaiduMap;

public class MapDisplaySetViewLayer extends LinearLayout implements IOperViewLayer, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Context mContext;
	private LbsActivity mActivity;

	/**
	 * Each frame sits behind one mode button. After a button click, or after restoring a known
	 * mode, only the current mode's frame carries pic_lbs_display_mode_frame_selected_bg.
	 */
	private ImageView mImgViewSatelliteFrame;
	private ImageView mImgView2DFrame;
	private ImageView mImgView3DFrame;

	private ImageButton mImgBtnSatellite;
	private ImageButton mImgBtn2D;
	private ImageButton mImgBtn3D;

	private CheckBox mCbFavoritePoi;
	private CheckBox mCbMyCar;
	private CheckBox mCbGlobalEye;

	private BaiduMap mBaiduMap;
	private BdLbsManagerAdapter mBdLbsManagerAdapter;

	private LbsDataAdapter mLbsDataAdapter;

	public MapDisplaySetViewLayer(Context context) {
		super(context);
		mContext = context;
	}

	public MapDisplaySetViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MapDisplaySetViewLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Installs a listener that returns true for every event, so touches that reach this view
	 * without being taken by a child are consumed here and not passed to views drawn beneath the
	 * layer.
	 */
	private void setInterceptTouchEvent(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * Resolves the child views, the map and the two adapters; it must run before setControlObject,
	 * which dereferences all of them.
	 */
	private void getControlObject() {
		// Fails with ClassCastException unless the layer was inflated with an LbsActivity as its
		// context.
		mActivity = (LbsActivity) mContext;
		mBaiduMap = mActivity.getMapViewFragment().getBaiduMap();

		mImgViewSatelliteFrame = (ImageView) findViewById(R.id.img_display_mode_satellite_map_frame);
		mImgView2DFrame = (ImageView) findViewById(R.id.img_display_mode_2d_map_frame);
		mImgView3DFrame = (ImageView) findViewById(R.id.img_display_mode_3d_map_frame);

		mImgBtnSatellite = (ImageButton) findViewById(R.id.imgbtn_display_mode_satellite_map);
		mImgBtn2D = (ImageButton) findViewById(R.id.imgbtn_display_mode_2d_map);
		mImgBtn3D = (ImageButton) findViewById(R.id.imgbtn_display_mode_3d_map);

		mCbFavoritePoi = (CheckBox) findViewById(R.id.cb_favorite_mark_display);
		mCbMyCar = (CheckBox) findViewById(R.id.cb_my_car_display);
		mCbGlobalEye = (CheckBox) findViewById(R.id.cb_global_eye_display);

		// The manager comes from a shared getInstance call, while the data adapter is created for
		// this layer from the activity context.
		mBdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();
		mLbsDataAdapter = new LbsDataAdapter(mContext);
	}

	private void setControlObject() {
		mImgBtnSatellite.setOnClickListener(this);
		mImgBtn2D.setOnClickListener(this);
		mImgBtn3D.setOnClickListener(this);

		mCbFavoritePoi.setOnCheckedChangeListener(this);
		// The listener is attached before setChecked, so when the stored flag differs from the
		// box's current state, onCheckedChanged runs at once, writing the same flag back and
		// resetting the favourite markers.
		mCbFavoritePoi.setChecked(mLbsDataAdapter.getFavoritedPoiSwitchFlag());

		mCbMyCar.setOnCheckedChangeListener(this);
		mCbMyCar.setChecked(mLbsDataAdapter.getMyCarSwitchFlag());

		mCbGlobalEye.setOnCheckedChangeListener(this);
		mCbGlobalEye.setChecked(mLbsDataAdapter.getGlobalEyesSwitchFlag());

		setInterceptTouchEvent(this);

		//初始化地图显示状态.
		LbsMapDispMode lbsMapDispMode = mLbsDataAdapter.getLbsMapDispMode();

		Log.i(getClass().getSimpleName(), "====MapDisplaySetViewLayer(): LbsMapDispMode=[" + lbsMapDispMode + "]====");
		// Restores the saved mode on the map and highlights its frame. For example, a stored
		// MAP_DISP_3D calls show3DMap and gives only the 3D frame the selected background.
		switch (lbsMapDispMode) {
			case MAP_DISP_SATELLITE:
				mBdLbsManagerAdapter.showSatelliteMap(mBaiduMap);
				mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
				break;
			case MAP_DISP_2D:
				mBdLbsManagerAdapter.show2DMap(mBaiduMap);
				mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
				mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				break;
			case MAP_DISP_3D:
				mBdLbsManagerAdapter.show3DMap(mBaiduMap);
				mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
				mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				break;
			// Any other mode falls back to the 2D map but leaves every frame background as the
			// layout set it.
			default:
				mBdLbsManagerAdapter.show2DMap(mBaiduMap);
				break;
		}
	}

	@Override
	public void initComponent() {
		getControlObject();
		setControlObject();
	}

	@Override
	public boolean isHiding() {
		boolean result = true;
		result = (getVisibility() != View.VISIBLE ? true : false);
		return result;
	}

	@Override
	public void appearSelf() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSelf() {
		// GONE rather than INVISIBLE, so the hidden panel also gives up its layout space.
		setVisibility(View.GONE);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void onClick(View v) {
		// Each branch repeats the restore logic of setControlObject for one mode and then persists
		// that mode, so the next initComponent restores it; ids other than the three buttons do
		// nothing.
		switch (v.getId()) {
			case R.id.imgbtn_display_mode_satellite_map:
				mBdLbsManagerAdapter.showSatelliteMap(mBaiduMap);
				mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
				// 保存地图显示模式状态
				mLbsDataAdapter.setLbsMapDispMode(LbsMapDispMode.MAP_DISP_SATELLITE);
				break;
			case R.id.imgbtn_display_mode_2d_map:
				mBdLbsManagerAdapter.show2DMap(mBaiduMap);
				mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
				mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				// 保存地图显示模式状态
				mLbsDataAdapter.setLbsMapDispMode(LbsMapDispMode.MAP_DISP_2D);
				break;
			case R.id.imgbtn_display_mode_3d_map:
				mBdLbsManagerAdapter.show3DMap(mBaiduMap);
				mImgView2DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				mImgView3DFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_selected_bg);
				mImgViewSatelliteFrame.setBackgroundResource(R.drawable.pic_lbs_display_mode_frame_bg);
				// 保存地图显示模式状态
				mLbsDataAdapter.setLbsMapDispMode(LbsMapDispMode.MAP_DISP_3D);
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every switch change is saved first, then the matching marker set is reset; only the
		// favourite reset also takes the map, passing false as its last argument.
		switch (buttonView.getId()) {
			case R.id.cb_favorite_mark_display:
				// 保存标记开关状态
				mLbsDataAdapter.setFavoritedPoiSwitchFlag(isChecked);
				mBdLbsManagerAdapter.resetFavoritedPoiMarkers(mBaiduMap, mContext.getApplicationContext(), false);
				break;
			case R.id.cb_my_car_display:
				// 保存车辆开关状态
				mLbsDataAdapter.setMyCarSwitchFlag(isChecked);
				mBdLbsManagerAdapter.resetMyCarMarkers(mContext.getApplicationContext());
				break;
			case R.id.cb_global_eye_display:
				// 保存全局眼开关状态
				mLbsDataAdapter.setGlobalEyesSwitchFlag(isChecked);
				mBdLbsManagerAdapter.resetGlobalEyeMarkers(mContext.getApplicationContext());
				break;
		}
	}
}
