/*
 * Top action bar for the map's around-POI search. The back button pops the top fragment of
 * LbsActivity, and the search field opens the POI search fragment with a fixed search type and the
 * current map position. initComponent must run once the layout children exist, because it looks
 * them up and casts the construction Context to LbsActivity. setLatLng must be called before the
 * search field is tapped.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;

import com.baidu.mapapi.model.LatLng;

/**
 * 功能：地图搜索界面-顶部的动作栏
 */
public class MapAroundPoiActionBarViewLayer extends RelativeLayout implements IOperViewLayer, View.OnClickListener {

	private LbsActivity mActivity;
	private ImageButton mBtnBack;
	private TextView mTvSearch;
	/**
	 * This is kept from the constructor so getControlObjects can cast it; a Context that is not an
	 * LbsActivity fails at that cast.
	 */
	private Context mContext;

	/**
	 * The search type this bar always sends; it is stored in the bundle under the key searchType.
	 */
	private static final int SEARCHTYPE = 1;
	private LatLng mLatLng;


	public MapAroundPoiActionBarViewLayer(Context context) {
		super(context);
		mContext = context;
	}

	public MapAroundPoiActionBarViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MapAroundPoiActionBarViewLayer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/*
	 * 设置截取消息事件
	 */
	private void setInterceptTouchEvent(View view) {
		// Returning true consumes every touch that no child handles, so taps on the bar's empty
		// area stop here instead of passing to the views beneath it; the buttons still receive
		// their own clicks first.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * 获取各个组件控件对象
	 */
	private void getControlObjects() {
		mBtnBack = (ImageButton) findViewById(R.id.btn_map_search_action_bar_back);
		mTvSearch = (TextView) findViewById(R.id.tv_map_search_action_bar_search);
		mActivity = (LbsActivity) mContext;
	}

	/**
	 * 设置各组件属性、监听器等
	 */
	private void setControlObjects() {

		this.setInterceptTouchEvent(this);
		mBtnBack.setOnClickListener(this);
		mTvSearch.setOnClickListener(this);
	}

	public void initComponent() {
		this.getControlObjects();
		this.setControlObjects();
	}

	public boolean isHiding() {
		return this.getVisibility() != View.VISIBLE;
	}

	public void appearSelf() {
		this.setVisibility(View.VISIBLE);
	}

	public void hideSelf() {
		// GONE frees the bar's layout space, so the views around it can take that space while it
		// is hidden.
		this.setVisibility(View.GONE);
	}

	public void dispose() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_map_search_action_bar_back:
			mActivity.closePopFragmentOnTop();
			break;
		case R.id.tv_map_search_action_bar_search:
			// The bundle carries the search type plus lat/lng; mLatLng must already have been set
			// by setLatLng, otherwise reading latitude throws.
			Bundle bundle = new Bundle();
			bundle.putInt("searchType",SEARCHTYPE);
			bundle.putDouble("lat", mLatLng.latitude);
			bundle.putDouble("lng", mLatLng.longitude);
			
			Log.d("MapAroundPoiActionBarViewLayer","searchType===1==lat=="+ mLatLng.latitude+"==lng=="+mLatLng.longitude);
			mActivity.showUIFragment(LbsActivity.UIFragmentType.TYPE_SEARCH_POI,
					LbsActivity.UIFragmentType.TYPE_SEARCH_POI.toString(), bundle, true);
			break;

		default:
			break;
		}
	}

	public void setLatLng(LatLng latlng) {
		this.mLatLng = latlng;
	}

}
