/*
 * Shows search-result POIs on the map screen as a swipeable strip of cards, with buttons to search
 * nearby, share, favorite or navigate to the POI on the current card. initComponent wires the four
 * action buttons, and initControlObject must then supply the activity and map and find the
 * ViewPager. Only after both can setPoiInfoExList build the cards, because it needs the inflater,
 * the arrow buttons and the view list. The page listener keeps mCurrentPoiInfoEx, the highlighted
 * map marker and the favorite button colour in step with the visible card, and every action button
 * acts on mCurrentPoiInfoEx.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.share.POIShareActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.db.adapter.FavoriteAddrDbAdapter;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.SearchPoiViewPagerAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:搜索POI结果显示层
 */
public class PoiResultInMapViewLayer extends LinearLayout implements
		IOperViewLayer, View.OnClickListener ,ViewPager.OnPageChangeListener{

	private static String LOG_TAG = PoiResultInMapViewLayer.class.getSimpleName();
	private LbsActivity mActivity;
	private BaiduMap mBaiduMap;
	// 滚动条布局
	private RelativeLayout mScrollLayout;
	Button mNearbyButton;
	Button mShareButton;
	Button mCollectButton;
	Button mGoButton;
	ImageButton mLeft;
	ImageButton mRight;
	
	/**
	 * POI on the visible card. It is set on page selection, or directly when there is only one
	 * result, and it is read by every action button and by collectButtonInit.
	 */
	private PoiInfoEx mCurrentPoiInfoEx;
	private List<PoiInfoEx> mInfoExList;
	private ViewPager mViewPager;
	private SearchPoiViewPagerAdapter mViewPagerAdapter;
	/**
	 * Card views in pager order, with a wrap-around copy at each end when there is more than one
	 * result.
	 */
	private ArrayList<View> mViewList = null;
	private LayoutInflater mInflater = null;
	/**
	 * Pager page last selected; the arrow buttons step one page from it.
	 */
	private int mCurrentIndex = 0;
	/**
	 * Set once the list holds a single POI, which makes the arrows grey and disabled.
	 */
	boolean mIsSingleData = false;
	
	public PoiResultInMapViewLayer(Context context) {
		super(context);
		mContext = context;
	}

	public PoiResultInMapViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PoiResultInMapViewLayer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	private Context mContext;

	/**
	 * Looks the action and arrow buttons up inside this layer's own hierarchy, so it can only run
	 * after the layer's layout is inflated.
	 */
	private void getControlObject() {
		mNearbyButton = (Button) findViewById(R.id.search_poi_result_nearButton);
		mShareButton = (Button) findViewById(R.id.search_poi_result_shareButton);
		mCollectButton = (Button) findViewById(R.id.search_poi_result_collectButton);
		mGoButton = (Button) findViewById(R.id.search_poi_result_goButton);
		mLeft = (ImageButton)findViewById(R.id.viewPage_left);
		mRight = (ImageButton)findViewById(R.id.viewPage_right);
	}

	private void setControlObject() {
		mNearbyButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mCollectButton.setOnClickListener(this);
		mGoButton.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		switch (v.getId()) {
		case  R.id.search_poi_result_nearButton :
			// Passes the current POI to the around-POI fragment, so the nearby search is based on
			// it.
			b.putParcelable("PoiInfoEx", mCurrentPoiInfoEx);
			mActivity.showUIFragment(
				LbsActivity.UIFragmentType.TYPE_AROUND_POI,
				LbsActivity.UIFragmentType.TYPE_AROUND_POI.toString(), b, true);
			break;
		case R.id.search_poi_result_shareButton:
			 //POI信息分享
              Intent intent = new Intent(mActivity,POIShareActivity.class);
              // The share screen receives action type 1 and the current POI as a Serializable
              // extra.
              Bundle data = new Bundle();
              data.putInt("action_type", 1);
              data.putSerializable("share_info",mCurrentPoiInfoEx);
              intent.putExtras(data);
              mActivity.startActivity(intent);

			
			break;
		case R.id.search_poi_result_collectButton:
			// Favoriting needs a signed-in user; otherwise the login flow opens and nothing is
			// stored.
			if (!CXApplication.isLogin()) {
				CXApplication.goToLogin();
				return;
			}
			FavoriteAddrDbAdapter favoriteAdapter = new FavoriteAddrDbAdapter(
					mActivity);
			FavoriteAddrEntity favoriteAddrEntity = new FavoriteAddrEntity(
					mCurrentPoiInfoEx);
			// The button toggles: a POI already stored is deleted and the button turns black
			// again, otherwise the POI is inserted.
			boolean isExist = favoriteAdapter
					.checkPoiIsFavorited(mCurrentPoiInfoEx);
			if (isExist) {
				// 取消收藏
				favoriteAdapter.deleteFavoriteAddr(favoriteAddrEntity);
				mCollectButton.setTextColor(mActivity.getResources().getColor(R.color.black));
				mCollectButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0);
				Log.i(LOG_TAG, "取消收藏！");
			} else {
				try {
					// If the insert fails, the fail toast is shown and break leaves the switch
					// before the success lines; the finally block closes the database on both
					// paths.
					favoriteAdapter.insertFavoriteAddr(favoriteAddrEntity);
				} catch (Exception e) {
					Log.i(LOG_TAG, "收藏失败！");
					Toast.makeText(
							mActivity,
							mActivity
									.getString(R.string.lbs_search_poi_collect_fail_text),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					break;
				} finally {
					favoriteAdapter.dbClose();
				}
				// This runs only when the insert succeeded, so the button turns blue and the success
				// toast is shown.
				Log.i(LOG_TAG, "收藏成功！");
				mCollectButton.setTextColor(mActivity.getResources().getColor(R.color.button_blue_press));
				mCollectButton.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0);
				Toast.makeText(
						mActivity,
						mActivity
								.getString(R.string.lbs_search_poi_collect_success_text),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.search_poi_result_goButton:
			// Navigation starts from the map's current location data and ends at the current POI.
			BdNaviManagerAdapter.getInstance().launchDefaultNavigator(
					mActivity,
					mActivity.getMapViewFragment().getBaiduMap()
							.getLocationData(), mCurrentPoiInfoEx);
			break;
		default:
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
		return getVisibility() != View.VISIBLE;
	}

	@Override
	public void appearSelf() {
		setVisibility(View.VISIBLE);

	}

	@Override
	public void hideSelf() {
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void dispose() {

	}
	
	/**
	 * 设置控件对象
	 * @param activity 控件加载的Activity对象
	 */
	public void initControlObject(LbsActivity activity,BaiduMap baidumap) {

		mActivity = activity;
		mBaiduMap = baidumap;
		mInflater = LayoutInflater.from(mContext);
		mViewList = new ArrayList<View>();
		// The pager is looked up in the activity, not inside this layer.
		mViewPager = (ViewPager) mActivity.findViewById(R.id.search_poi_viewPager);
		mViewPager.setOnPageChangeListener(this);

	}
	
	
	
	/**
	 * Builds one card per POI and opens the page for searchIndex, a zero-based position in infoEx;
	 * a null list changes nothing.
	 */
	public void setPoiInfoExList(List<PoiInfoEx> infoEx,int searchIndex){
		
		mInfoExList = infoEx;
		Log.i(LOG_TAG, "data's size:" + (mInfoExList != null ? mInfoExList.size() : null));
		if(mInfoExList != null){
			if(mInfoExList.size() == 1){
				mIsSingleData = true;
			}
			
			// 首尾各多放一页，用于循环翻页
			View view0= setViewData(mInfoExList.get(mInfoExList.size()-1), mInfoExList.size(), mIsSingleData);
			mViewList.add(view0);
			if(mInfoExList.size() > 1){
				int i = 0;
				for(PoiInfoEx info : mInfoExList){
					i++;
					View view= setViewData(info, i, mIsSingleData);
					mViewList.add(view);
				}
				View view1 = setViewData(mInfoExList.get(0), 1, mIsSingleData);
				mViewList.add(view1);
			}else if(mInfoExList.size() == 1){
				// With one result the pager is not moved here, so the current POI and the favorite
				// button are set directly.
				mCurrentPoiInfoEx = mInfoExList.get(0);
				collectButtonInit();
			}
		
			if(mIsSingleData){
				mLeft.setEnabled(false); 
				mRight.setEnabled(false);
				mLeft.setBackgroundResource(R.drawable.btn_lbs_poi_result_in_map_gray_left);
				mRight.setBackgroundResource(R.drawable.btn_lbs_poi_result_in_map_gray_right);
			}else{
				mLeft.setEnabled(true); 
				mRight.setEnabled(true);
				mLeft.setBackgroundResource(R.drawable.selector_lbs_poi_result_map_left);
				mRight.setBackgroundResource(R.drawable.selector_lbs_poi_result_map_right);
			}
			
			mLeft.setOnClickListener(new OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	            	// Each arrow moves one page from mCurrentIndex; landing on an end copy is then
	            	// redirected by onPageSelected.
	            	mViewPager.setCurrentItem(mCurrentIndex-1); // 向左滑动  
	            }  
	            });  
			mRight.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(mCurrentIndex+1); // 向右滑动
				}
			});
			
			mViewPagerAdapter = new SearchPoiViewPagerAdapter(mViewList);
			mViewPager.setAdapter(mViewPagerAdapter);
			if(mInfoExList.size() > 1){
				// The +1 skips the leading copy, so searchIndex 0 opens page 1, the first real
				// POI.
				mViewPager.setCurrentItem(searchIndex+1);
				mCurrentIndex = searchIndex+1;
			}
			mViewPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates one card and fills it with n followed by "、", the POI name, its distance from the
	 * user and its address.
	 */
	private View setViewData(PoiInfoEx info, int n, boolean isSingleData){
		View v0 =mInflater.inflate(R.layout.list_item_lbs_search_poi_result_in_map_viewpager, null);
		TextView viewPage_no = (TextView)v0.findViewById(R.id.viewPage_no);
		TextView viewPage_name = (TextView)v0.findViewById(R.id.viewPage_name);
		TextView viewPage_distance = (TextView)v0.findViewById(R.id.viewPage_distance);
		TextView viewPage_address = (TextView)v0.findViewById(R.id.viewPage_address);
		
		viewPage_no.setText((new StringBuilder(String.valueOf(n))).append("、").toString());
		viewPage_name.setText(info.name);
		viewPage_distance.setText(getDistance(info.location));
		viewPage_address.setText(info.address);
		
		return v0;
		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}
	/**
	 * Maps a page to a POI index: page p in 1..N shows POI p-1. Page 0 is the copy of the last POI
	 * and jumps without animation to page N; page N+1 is the copy of the first and jumps to page
	 * 1. With N = 3, selecting page 4 jumps to page 1 and highlights marker 0.
	 */
	@Override
	public void onPageSelected(int position) {
		
		Log.i(LOG_TAG, "position:"+position);
		mCurrentIndex = position;
		// A single view means a single POI, which is always index 0.
		if(mViewList.size() > 1){
			if(position < 1){ 
				int currentItem = mInfoExList.size();
				mViewPager.setCurrentItem(currentItem, false);
				MarkerManagerLogic.getInstance().highlightSelectMarker(mBaiduMap, mInfoExList.size()-1);
				mCurrentPoiInfoEx = mInfoExList.get(mInfoExList.size()-1);
		    }else if(position > mInfoExList.size()){ 
		    	mViewPager.setCurrentItem(1, false); 
		    	MarkerManagerLogic.getInstance().highlightSelectMarker(mBaiduMap, 0);
		    	mCurrentPoiInfoEx = mInfoExList.get(0);
		    }else{ 
		    	MarkerManagerLogic.getInstance().highlightSelectMarker(mBaiduMap, position-1);
		    	mCurrentPoiInfoEx = mInfoExList.get(position-1);
		    } 
		}else{
			MarkerManagerLogic.getInstance().highlightSelectMarker(mBaiduMap, 0);
			mCurrentPoiInfoEx = mInfoExList.get(0);
		}
		// The favorite button colour follows whichever POI was just chosen.
		collectButtonInit();
	}
	
	/**
	 * Returns the distance from the user's map location to entLatlng in kilometres, to one
	 * decimal. Metres are divided by 100, rounded and divided by 10, so 2345 m gives 23 and then
	 * "2.3km". Any failure returns an empty string, and the location toast appears only when there
	 * is no location data.
	 */
	public String getDistance(LatLng entLatlng){
		String strResult = "";
		try {
			LatLng myPoint = new LatLng(mActivity.getMapViewFragment().getBaiduMap().getLocationData().latitude, mActivity.getMapViewFragment().getBaiduMap().getLocationData().longitude);
			double result = DistanceUtil.getDistance(myPoint, entLatlng);
			strResult = new StringBuilder(String.valueOf((Math.round(result/100d))/10d)).append("km").toString();
		} catch (Exception e) {
			Log.i(LOG_TAG, "计算距离时异常...");
			if(mActivity.getMapViewFragment().getBaiduMap().getLocationData() == null){
				Toast.makeText(mActivity, mActivity.getString(R.string.lbs_search_poi_getlocation_exception_text), Toast.LENGTH_SHORT).show();
			}
		}
		return strResult;
	}
	
	/**
	 * Colours the favorite button blue when the current POI is stored and black when it is not,
	 * with the same icon in both states, then closes the database.
	 */
	private void collectButtonInit(){
		FavoriteAddrDbAdapter favoriteAddrAdapter = new FavoriteAddrDbAdapter(mActivity);
		boolean isFavorited = favoriteAddrAdapter.checkPoiIsFavorited(mCurrentPoiInfoEx);
		if(isFavorited){
			Log.i(LOG_TAG, "该结果已经收藏："+mCurrentPoiInfoEx.name);
			mCollectButton.setTextColor(mActivity.getResources().getColor(R.color.button_blue_press));
			mCollectButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0);
		}else{
			mCollectButton.setTextColor(mActivity.getResources().getColor(R.color.black));
			mCollectButton.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.btn_lbs_map_oper_menu_favorite, 0, 0);
		}
		favoriteAddrAdapter.dbClose();
	}

}
