/*
 * Shows search results over a map as a horizontally swiped strip of POI cards that loops from the
 * last card back to the first. setPoiInfoExList builds the pages from a result list held by
 * SearchDataManage, marks POIs that lack details, and requests those details. Each detail arrives
 * through handleLBSEvent and refreshes the matching cards. Swiping selects a POI, highlights its
 * map marker and updates the position counter. initControlObject must run before setPoiInfoExList,
 * because it creates the page list and finds the pager and counter views.
 */
package cn.sh.changxing.mobile.mijia.view.lbs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.ct.mobile.comm.IOperViewLayer;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.share.POIShareActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.dispatcher.DispatcherEventEnum;
import cn.sh.changxing.mobile.mijia.listener.ILBSEventListener;
import cn.sh.changxing.mobile.mijia.logic.lbs.MarkerManagerLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchAroundPoiLogic;
import cn.sh.changxing.mobile.mijia.logic.lbs.SearchDataManage;
import cn.sh.changxing.mobile.mijia.utils.DistanceFormatStringUtils;
import cn.sh.changxing.mobile.mijia.view.lazyimage.LazyImageView;
import cn.sh.changxing.mobile.mijia.view.lbs.adapter.SearchPoiViewPagerAdapter;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay layer whose pages are ordered as a copy of the last POI, then POIs 1..N, then a copy
 * of the first POI, so the pager can wrap around.
 */
public class AroundPoiResultInMapViewLayer extends RelativeLayout implements 
	IOperViewLayer,View.OnClickListener,ILBSEventListener {
	
	/**
	 * An instance field can serve as a switch case label only because it is final and set from a
	 * constant expression.
	 */
	private final int MSG_RCV_POIINFO_DETAILEX = DispatcherEventEnum.LBS_EVENT_POI_SEARCH_POIINFO_DETAILEX;
	
	private final String TAG = this.getClass().getSimpleName();
	
	private BaiduMap  mBaiduMap;
	
	private LbsActivity mActivity;
	
	private ViewPager mViewPager;
	
	/**
	 * Pages in pager order: the copy of the last POI, POIs 1..N, then the copy of the first POI;
	 * each page's tag is its 1-based row number.
	 */
	private List<View> mListViews = null;
	
	private Context mContext;
	
	/**
	 * Reference point for every card's distance; it must be set before any card is built.
	 */
	private LatLng mLatLng;
	
	private SearchPoiViewPagerAdapter mAroundViewPageAdapter;
	
	/**
	 * The currently selected POI, updated on each page selection.
	 */
	private PoiInfoEx mPoiInfoEx;
	
	private ArrayList<PoiInfoEx> mPoiInfoExList;
	
	/**
	 * 1-based number of the real page shown, so POI index is mCurrentPage-1.
	 */
	private int mCurrentPage = 1;
	
	/**
	 * Compared with the string form of a price; a price of 0.0 means no price is shown.
	 */
	private static final String ZERO ="0.0";
	
	private TextView mtxtPoiCount;
	
	private OnViewPagerItemClickListener mOnViewPagerItemClickListener;
	
	public interface OnViewPagerItemClickListener{
		void OnViewPagerItemClicked(int selectedIndex);
	}
	
	public int getCurrentPage() {
		return mCurrentPage;
	}

	public void setOnViewPagerItemClickListener(OnViewPagerItemClickListener listener){
		mOnViewPagerItemClickListener = listener;
	}
	@Override
	public void initComponent() {

	}

	@Override
	public boolean isHiding() {
		// INVISIBLE and GONE both count as hiding.
		return getVisibility() != View.VISIBLE;
	}

	@Override
	public void appearSelf() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideSelf() {
		// INVISIBLE keeps the layer's space in the parent layout.
		this.setVisibility(View.INVISIBLE);
	}

	@Override
	public void dispose() {
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops detail events from reaching a detached view; registration happens in
		// setPoiInfoExList.
		Controller.getInstance().unRegesterLBSEvent(this);
		super.onDetachedFromWindow();
	}

	@SuppressWarnings("deprecation")
	public AroundPoiResultInMapViewLayer(Context context) {
		super(context);
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public AroundPoiResultInMapViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@SuppressWarnings("deprecation")
	public AroundPoiResultInMapViewLayer(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void initControlObject(LbsActivity mActivity) {
		this.mActivity = mActivity;
		this.mBaiduMap = this.mActivity.getMapViewFragment().getBaiduMap();
		this.mListViews = new ArrayList<View>();
		this.mtxtPoiCount = (TextView)this.findViewById(R.id.around_poi_result_in_map_count);
		this.mViewPager  = (ViewPager)this.findViewById(R.id.vp_around_poi_result_in_map_view);
		// Wrap-around jumps and marker highlighting are handled by this listener.
		this.mViewPager.setOnPageChangeListener(onPageChangeListener);
	}
	
	/**
	 * idx picks the result list; curSelectPageNum is the zero-based index of the POI to show
	 * first. Returns without building pages when the list is null or empty.
	 */
	public void setPoiInfoExList(int idx,String curUID,LatLng curLatLng,int curSelectPageNum){
		mPoiInfoExList = SearchDataManage.getInstance().getPoiInfoList(idx);
		
		if(mPoiInfoExList == null || mPoiInfoExList.isEmpty()){
			Log.i(TAG, "data's size is null");
			return;
		}
		mLatLng = curLatLng;
		// The last POI is built first because it becomes page 0, the leading wrap-around copy.
		boolean isCurExist = SearchDataManage.getInstance().checkExistDetail(mPoiInfoExList.get(mPoiInfoExList.size()-1));
		
		// Collects POIs with no cached detail, so their details can be requested after the pages
		// exist.
		ArrayList<PoiInfoEx> searchList = new ArrayList<PoiInfoEx>(); 
		
		View curView = null;
		//append last page
		if(isCurExist){
			// A cached detail gets the richer card layout, with picture, price and rating.
			PoiInfoDetailEx poiInfoDetailEx = SearchDataManage.getInstance().getPoiInfoDetailEx(mPoiInfoExList.get(mPoiInfoExList.size()-1).uid);
			curView = setViewData(poiInfoDetailEx,mPoiInfoExList.size());
		}else{
			searchList.add(mPoiInfoExList.get(mPoiInfoExList.size()-1));
			curView = setViewData(mPoiInfoExList.get(mPoiInfoExList.size()-1),mPoiInfoExList.size());
		}
	
		curView.setOnClickListener(AroundPoiResultInMapViewLayer.this);
		mListViews.add(curView);
		
		// With one POI, only the single card built above is added, so no loop copies exist.
		if(mPoiInfoExList.size() > 1){
			View availableView = null;
			// Real pages get tags i+1, so POI 0 is tagged 1 and POI N-1 is tagged N.
			for (int i = 0; i < mPoiInfoExList.size(); i++) {
				if(SearchDataManage.getInstance().checkExistDetail(mPoiInfoExList.get(i))){
					PoiInfoDetailEx poiInfoDetailEx = SearchDataManage.getInstance().getPoiInfoDetailEx(mPoiInfoExList.get(i).uid);
					availableView = setViewData(poiInfoDetailEx,i+1);
				}else{
					searchList.add(mPoiInfoExList.get(i));
					availableView = setViewData(mPoiInfoExList.get(i),i+1);
				}
				availableView.setOnClickListener(AroundPoiResultInMapViewLayer.this);
				mListViews.add(availableView);
			}
			//append header page
			View header =null;
			// The trailing copy of the first POI carries tag 1, the same as page 1, so updateItem
			// refreshes both.
			if(SearchDataManage.getInstance().checkExistDetail(mPoiInfoExList.get(0))){
				PoiInfoDetailEx poiInfoDetailEx = SearchDataManage.getInstance().getPoiInfoDetailEx(mPoiInfoExList.get(0).uid);
				header = setViewData(poiInfoDetailEx,1);
			}else{
				header = setViewData(mPoiInfoExList.get(0),1);
			}
			header.setOnClickListener(AroundPoiResultInMapViewLayer.this);
			mListViews.add(header);
		}else if(mPoiInfoExList.size() ==1){
			mPoiInfoEx = mPoiInfoExList.get(0);
		}
		
		mAroundViewPageAdapter = new SearchPoiViewPagerAdapter(mListViews);
		this.mViewPager.setAdapter(mAroundViewPageAdapter);
		
		//set currentPage
		if(mPoiInfoExList.size() >= 1){
			// Shifted by one for the leading copy; for example, curSelectPageNum 2 opens pager
			// item 3, and the counter shows 3.
			this.mViewPager.setCurrentItem(curSelectPageNum+1);
			setPoiCount(curSelectPageNum+1);
		}
		
		// Registers for detail events only when something is missing. Each missing POI gets an
		// updateItem attempt for details already at hand, then one detail request for the whole
		// list.
		if(!searchList.isEmpty()){
			Controller.getInstance().regesterLBSEvent(this);
			Log.i(TAG,"searchList size:" +searchList.size());
			for (PoiInfoEx podInfo : searchList) {
				updateItem(podInfo.uid);
			}
			SearchAroundPoiLogic.getInstance(mActivity).searchAroundPoiDetail(searchList);
		}
	}
	
	/**
	 * Finds the POI's position by uid, then updates every page whose tag minus one equals that
	 * position. This covers a real page and its wrap-around copy: with N=5, index 0 matches tags 1
	 * on pages 1 and 6, and index 4 matches pages 0 and 5.
	 */
	private void updateItem(String curID){
		
		if(curID == null || curID.isEmpty()) return;
		
		int index = -1;
		for (int i = 0; i < mPoiInfoExList.size(); i++) {
			if(mPoiInfoExList.get(i).uid.equals(curID)){
				index = i;
				break;
			}
		}
		 
		if(index == -1){
			Log.i(TAG, "MSG_RCV_POIINFO_DETAILEX index ==-1");
			return;
		}
		
		// Guards against a position beyond the pages built so far.
		if(!(index>=0 && index < mListViews.size())){
			return;
		}
		
		// Returns without change when no detail is cached yet; a later detail event calls this
		// again.
		PoiInfoDetailEx poiInfoDetail = SearchDataManage.getInstance().getPoiInfoDetailEx(curID);
		if(poiInfoDetail != null){
			//find item	
			for(int i = 0; i < mListViews.size(); i++) {		
				Object obj = mListViews.get(i).getTag();
				if((Integer)obj -1 == index) {
					View chkView = mListViews.get(i);
					
					RatingBar rb  = (RatingBar)chkView.findViewById(R.id.rb_overall_rating);
					TextView priceTxt = (TextView)chkView.findViewById(R.id.tv_price);
					
					String price="";
					// A price of 25.0 shows as ￥25.0 /人, while 0.0 leaves the text empty.
					if(!String.valueOf(poiInfoDetail.getPrice()).equals(ZERO)){
						price ="￥" + String.valueOf(poiInfoDetail.getPrice()) + " /人";
					}
					priceTxt.setText(price);
					// Unlike the initial build, the rating bar is shown even for a zero rating,
					// set to 0.
					rb.setVisibility(View.VISIBLE);
					rb.setNumStars(5);
					
					if(poiInfoDetail.getOverallRating() != 0){
						rb.setRating(Float.parseFloat(String.valueOf(poiInfoDetail.getOverallRating())));
					}else{
						rb.setRating(0);
					}
				}
			}
		
		}else{
			return;
		}
	}
	
	//初始化一个新的Item，并且填充
	private View setViewData(PoiInfoDetailEx poiInfoDetailEx,int rowNum){	

		// Detail card: no row prefix on the name, rating hidden when zero, and a picture loaded by
		// uid with a default image.
		View view = LayoutInflater.from(mContext).inflate(R.layout.listview_lbs_around_poi_result_list_fragment_item, null, false);
		
		view.setTag(rowNum);
		
		RatingBar rb  = (RatingBar)view.findViewById(R.id.rb_overall_rating);
		TextView poiName = (TextView)view.findViewById(R.id.tv_poi_name);
		TextView priceTxt = (TextView)view.findViewById(R.id.tv_price);
		TextView distanceTxt = (TextView)view.findViewById(R.id.tv_distance);
		TextView txtPoiInfofromCity = (TextView)view.findViewById(R.id.txt_poi_from_city);
		LazyImageView pic = (LazyImageView)view.findViewById(R.id.iv_around_poi_result_pic);

		// The straight-line distance from mLatLng is truncated to an int before formatting.
		String distance = DistanceFormatStringUtils.formatDistance((int)DistanceUtil.getDistance(mLatLng,poiInfoDetailEx.getLocation()));
		String price="";
		if(!String.valueOf(poiInfoDetailEx.getPrice()).equals(ZERO)){
			price = String.format(mContext.getResources().getString(R.string.text_price),  String.valueOf(poiInfoDetailEx.getPrice()));
		}

		poiName.setText(poiInfoDetailEx.getPoiName());
		priceTxt.setText(price);
		distanceTxt.setText(distance);
		txtPoiInfofromCity.setText(poiInfoDetailEx.getTag());
		rb.setNumStars(5);
		if(poiInfoDetailEx.getOverallRating() != 0){
			rb.setRating(Float.parseFloat(String.valueOf(poiInfoDetailEx.getOverallRating())));
		}else{
			rb.setVisibility(View.GONE);
		}
		pic.loadImageWithBorder(SearchDataManage.getInstance().getDetailPicAddr(poiInfoDetailEx.getUid()), R.drawable.pic_default ,poiInfoDetailEx.getUid());

		return view;
	}
	
	private View setViewData(PoiInfoEx poiInfoEx,int rowNum){	

		// Basic card used until details arrive: numbered name such as "3.name", the address and
		// distance, with no rating.
		View view = LayoutInflater.from(mContext).inflate(R.layout.viewpager_lbs_around_poi_result_list_in_map_view, null, false);
		view.setTag(rowNum);
		
		RatingBar rb  = (RatingBar)view.findViewById(R.id.rb_overall_rating);
		TextView poiName = (TextView)view.findViewById(R.id.tv_poi_name);
		TextView priceTxt = (TextView)view.findViewById(R.id.tv_price);
		TextView distanceTxt = (TextView)view.findViewById(R.id.tv_distance); 
		TextView poiAddress = (TextView)view.findViewById(R.id.txt_around_poi_address);
		
		String distance = DistanceFormatStringUtils.formatDistance((int)DistanceUtil.getDistance(mLatLng,poiInfoEx.location));

		poiName.setText(rowNum + "." +poiInfoEx.name);
		distanceTxt.setText(distance);
		poiAddress.setText(poiInfoEx.address);

		rb.setVisibility(View.GONE);

		return view;
	}
	
	/**
	 * Navigates from the map's current location data to the selected POI, or to the first POI if
	 * none is selected. Shows a toast instead when there is no location data.
	 */
	private void showUINaviDestFragment(){
		
		if(mPoiInfoEx == null){
			mPoiInfoEx = mPoiInfoExList.get(0);
		}
		Log.i(TAG, mPoiInfoEx.address);
		if(mPoiInfoEx == null){
			String message = mContext.getResources().getString(R.string.toast_dest_is_null_message);
			Toast.makeText(mActivity, message,   
					Toast.LENGTH_SHORT).show();
		} else {
			BaiduMap   baiduMap = this.mActivity.getMapViewFragment().getBaiduMap();
			if(baiduMap.getLocationData() == null){
				String gpsMessage = mContext.getResources().getString(R.string.toast_gps_info_is_failure);
				Toast.makeText(mActivity, gpsMessage,   
						Toast.LENGTH_SHORT).show();
			}
			else{
				BdNaviManagerAdapter.getInstance().launchDefaultNavigator(mActivity, baiduMap.getLocationData(), mPoiInfoEx);
			}
		}
	}
	
    private void showUIShareFragment(PoiInfoEx poiInfoEx){
    	
    	// Hands a copy of the POI to the share screen under "share_info", with action_type 1.
    	Intent intent = new Intent(mActivity,POIShareActivity.class);
    	
    	Bundle data = new Bundle();
		data.putInt("action_type", 1);
		data.putSerializable("share_info", new PoiInfoEx(poiInfoEx));
		intent.putExtras(data);
		mActivity.startActivity(intent);
		
	}
    
    /**
     * Opens the dialer with the first number parsed from the POI's phone string; ACTION_DIAL only
     * prefills the number. A toast appears when no app handles dialing.
     */
    private void setCellPhone(PoiInfoEx poiInfoEx){
    	Log.i(this.getClass().getSimpleName().toString(), "poiInfoEx tel" + poiInfoEx.phoneNum+ "PoiName" + poiInfoEx.name);
    	List<String> tels = getTel(poiInfoEx.phoneNum);
    	String tel = tels.get(0);
    	
    	Uri uri = Uri.parse("tel:" + tel);  
    	Intent intent = new Intent(Intent.ACTION_DIAL, uri);
  	
    	try{
    		mActivity.startActivity(intent);
    	}catch (android.content.ActivityNotFoundException ex){  
    		Toast.makeText(mActivity, mActivity.getString(R.string.lbs_search_poi_not_support_dial), Toast.LENGTH_LONG).show();  
    	}
    }
	
    /**
     * Splits on commas, removes parentheses and trims each part. For example, "(021)1234,
     * (010)5678" gives ["0211234", "0105678"]; a string without commas gives one entry.
     */
    private List<String> getTel(String phone){
    	Log.i("去除小括号前", phone);
    	List<String>  mTels = new ArrayList<String>();
    	if (phone.contains(",")) {
			String[] temp = phone.split(",");
			for (int i = 0; i< temp.length; i++) {
				mTels.add(temp[i].replaceAll("\\(|\\)", "").trim());
			}
			return mTels;
		}else{
			String teltemp = phone.replaceAll("\\(|\\)", "");
			Log.i("去除小括号后", teltemp);
			mTels.add(teltemp.trim());
			return mTels;
		}
    }
    
	@Override
	public void onClick(View v) {
		// Reports the zero-based POI index; the listener must be set before any card is clicked.
		mOnViewPagerItemClickListener.OnViewPagerItemClicked(mCurrentPage-1);
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		// Maps pager position to POI: position p in 1..N selects POI p-1. Position 0 jumps without
		// animation to N, and N+1 jumps to 1. With N=5, swiping back from page 1 lands on 0, jumps
		// to 5, highlights marker 4, and the counter shows 5.
		@Override
		public void onPageSelected(int position) {
			
			Log.i(TAG, "position:"+position);
			
			// A single page needs no looping.
			if (mListViews.size() > 1) {//多于1，才会循环跳转  

				if (position<1) {  //首位之前，跳转到末尾（N） 
					position = mPoiInfoExList.size(); 
					mViewPager.setCurrentItem(position, false);//false:不显示跳转过程的动画
					
					MarkerManagerLogic.getInstance().highlightSelectMarker(mBaiduMap,mPoiInfoExList.size()-1);
					
					mPoiInfoEx = mPoiInfoExList.get(mPoiInfoExList.size()-1);
				} else if (position > mPoiInfoExList.size()) { //末尾之后，跳转到首位（1）  
					mViewPager.setCurrentItem(1,false); //false:不显示跳转过程的动画 
					position = 1;
				
					MarkerManagerLogic.getInstance().highlightSelectMarker(mBaiduMap,0);
					mPoiInfoEx = mPoiInfoExList.get(0);
				} else{
					MarkerManagerLogic.getInstance().highlightSelectMarker(mBaiduMap,position-1);
					mPoiInfoEx = mPoiInfoExList.get(position-1);
				}

			}else{
				MarkerManagerLogic.getInstance().highlightSelectMarker(mBaiduMap,0);
				mPoiInfoEx = mPoiInfoExList.get(0);
				mCurrentPage = 1;
			}
			// position already holds the real page after any jump, so the counter and click index
			// follow it.
			mCurrentPage = position;
			setPoiCount(mCurrentPage);
		}
	};
	
	@Override
	public void handleLBSEvent(Message msg) {
		switch(msg.what) {
		    // msg.obj carries the uid of the POI whose detail has arrived.
		    case MSG_RCV_POIINFO_DETAILEX:
		    	 String curID = (String)msg.obj;
				 updateItem(curID);
			    break;
	    }
	}
	
	/**
	 * Fills the counter string resource with the 1-based selected index and the total POI count.
	 */
	private void setPoiCount(int selectedIndex){
		String poiCount = mActivity.getString(R.string.lbs_map_around_poi_in_map_result);
		String count = String.format(poiCount, selectedIndex ,mPoiInfoExList.size() );
		mtxtPoiCount.setText(count); 
	}
}
