/*
 * Shows a bottom popup for one scenic point on a self-driving route map and fills it from three
 * lookups: the newest opinion on the route, the nearest hotel and the nearest car-repair shop. The
 * constructor builds the view and registers a broadcast receiver for the two nearby-search
 * results. It then calls setValueToView, which starts all three lookups; the opinion reaches the
 * UI through updateUIHandler, while hotel and repair results arrive as broadcasts. Buttons start
 * phone navigation from the current location to the point, or fetch the user's bound cars and
 * share the point's position to one of them. mScenic and mLatLng are set in the constructor before
 * any lookup starts and are read by every path.
 */
package cn.sh.changxing.mobile.mijia.logic.selfdriving;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.activity.LbsActivity;
import cn.sh.changxing.mobile.mijia.activity.mycar.MyCarAddOrBindActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteActivity;
import cn.sh.changxing.mobile.mijia.activity.selfdriving.SDRouteMapActivity;
import cn.sh.changxing.mobile.mijia.bdmap.BdNaviManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteOpinionList;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListReqBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteOpinionListResBodyEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.OpinionEntity;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.ScenicEntity;
import cn.sh.changxing.mobile.mijia.cloud.share.SharePosition;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareRequest;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareResponse;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.ShareObject;
import cn.sh.changxing.mobile.mijia.dialog.DialogLoading;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.navisdk.util.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * A popup window that also acts as the listener for both the car-list request and the
 * route-opinion request, so replies from both come back to the callbacks further down.
 */
public class SDRoutePoiPopwindowLogic extends PopupWindow implements
		GetMyCarList.OnRespReceiveListener ,GetRouteOpinionList.OnGetRouteOpinionListListener{
	
	private static MyLogger logger = MyLogger.getLogger(SDRoutePoiPopwindowLogic.class
			.getSimpleName());
	
	/**
	 * The only message code that updateUIHandler acts on; any other code is ignored.
	 */
	public final int GET_OPINION_SUCCESS = 1;
	
	private SDRouteMapActivity mActivity;
	/**
	 * Vertical offset from the top of the screen at which the share-success toast is placed.
	 */
	private int mHeight ;
	
	private View mPopView;
	private TextView mPoiName;
	private RelativeLayout mNaviLayout;
	private RelativeLayout mSendToCarLayout;
	private LinearLayout mOpinionLayout;
	public TextView mPoiOpinion;
	private TextView mPoiOpinionUser;
	
	private RelativeLayout mHotelLayout;
	private TextView mPoiHotel;
	private TextView mPoiHotelDis;
	private RelativeLayout mCarLayout;
	private TextView mPoiCar;
	private TextView mPoiCarDis;

	/**
	 * The start point is built from the location the application holds at construction time, so it
	 * does not follow later movement.
	 */
	private PoiInfoEx mStartPoiInfoEx;
	private PoiInfoEx mDestPoiInfoEX;
	private SearchResultBroadCastReceiver mSearchBR;
	
	private LoginDataAdapter mLoginAdapter;
	/**
	 * Cancelled when the popup is dismissed by an outside tap and again once an opinion has been
	 * shown.
	 */
	private Timer mTimer ; 
	private updateUIHandler mHandler ;
	
	private String mRouteId;
	private ScenicEntity mScenic;
	/**
	 * Centre of both nearby searches, and the coordinates handed to the hotel and repair result
	 * screens.
	 */
	private LatLng mLatLng;
	
	/**
	 * Search radius passed to the nearby searches; with PAGE_NUM 0 and PAGE_CAPACITY 1 each search
	 * asks for only the first page with a single result.
	 */
	private final int RADIUS = 5000;
	private final int PAGE_NUM = 0;
	private final int PAGE_CAPACITY = 1;
	
	private GetMyCarList mGetMyCar ;
	private GetRouteOpinionList mGetOpinionList;
	private DialogLoading mProgressDialog;
	private SelectCarDialog mSelectCarDialog;
	
	
	
	/**
	 * First entry of the opinion list, or null until a successful reply; the opinion row's click
	 * handler checks for null before using it.
	 */
	public OpinionEntity mUptodateOpinion ;
	
	public SDRoutePoiPopwindowLogic(Activity context,ScenicEntity scenic,LatLng latlng,View.OnClickListener itemsOnClick,String routeId,int height){
		super(context);
		// The cast means the popup can only be built from an SDRouteMapActivity; any other
		// activity throws ClassCastException here.
		this.mActivity = (SDRouteMapActivity) context;
		this.mLoginAdapter = new LoginDataAdapter(mActivity);
		this.mTimer = new Timer() ;
		this.mHandler = new updateUIHandler();
		this.mRouteId = routeId;
		this.mHeight = height;
		this.mScenic = scenic;
		this.mLatLng = latlng;
		this.mGetMyCar = new GetMyCarList();
		this.mGetMyCar.setReqResultListener(this);
		this.mGetOpinionList = new GetRouteOpinionList();
		this.mGetOpinionList.setReqResultListener(this);
		
		BDLocation bdLocation = CXApplication.getInstance().getCurrentLocation();
		PoiInfo startPoiInfo = new PoiInfo();
		startPoiInfo.location = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
		this.mStartPoiInfoEx= new PoiInfoEx(startPoiInfo);
		// The scenic point's coordinates are stored as strings and parsed here, e.g. "31.2"
		// becomes 31.2; a non-numeric value throws NumberFormatException before the popup is
		// built.
		this.mDestPoiInfoEX = PoiInfoEx.createPrePoiInfoExOfGeo(new LatLng(Double.parseDouble(scenic.getScenicLocation().getLat()), Double.parseDouble(scenic.getScenicLocation().getLon())));
		
		mSearchBR = new SearchResultBroadCastReceiver();
		//注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.sh.cx.route.poi.get.result.finish");
		// Registered on the host activity; it is unregistered only in windowDismiss, together with
		// the dismiss.
		mActivity.registerReceiver(mSearchBR, filter);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.layout_sd_route_map_poi_dialog,
				null);
		
		mPoiName = (TextView)mPopView.findViewById(R.id.poi_name_txt);
		mNaviLayout = (RelativeLayout)mPopView.findViewById(R.id.poi_phone_navi_layout);
		mSendToCarLayout = (RelativeLayout)mPopView.findViewById(R.id.poi_send_to_car_layout);
		mOpinionLayout = (LinearLayout)mPopView.findViewById(R.id.poi_opinion_layout);
		// The opinion row stays hidden and unclickable until updateUIHandler has a non-empty
		// opinion to show.
		mOpinionLayout.setVisibility(View.GONE);
		mOpinionLayout.setClickable(false);
		mPoiOpinion = (TextView)mPopView.findViewById(R.id.poi_opinion_txt);
		mPoiOpinionUser = (TextView)mPopView.findViewById(R.id.poi_opinion_user);
		
		mHotelLayout = (RelativeLayout)mPopView.findViewById(R.id.poi_hotel_layout);
		mHotelLayout.setVisibility(View.GONE);
		mPoiHotel = (TextView)mPopView.findViewById(R.id.poi_hotel_txt);
		mPoiHotelDis = (TextView)mPopView.findViewById(R.id.poi_hotel_dis_txt);
		mCarLayout = (RelativeLayout)mPopView.findViewById(R.id.poi_car_layout);
		mCarLayout.setVisibility(View.GONE);
		mPoiCar = (TextView)mPopView.findViewById(R.id.poi_car_txt);
		mPoiCarDis = (TextView)mPopView.findViewById(R.id.poi_car_dis_txt);
		
		setContentView(mPopView);

		// 设置弹出窗体的宽
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个白色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(-1);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// Every touch on the content is consumed; a finger lifted above the top edge of
		// poi_pop_layout closes the popup. For example, if that top is 300 px and the touch ends
		// at y = 120, windowDismiss runs, and at y = 450 nothing happens.
		mPopView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int height = mPopView.findViewById(R.id.poi_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						windowDismiss();
					}
				}
				return true;
			}
		});
		
		// Click handlers for navigation and send-to-car are attached first, then setValueToView
		// fills the name and starts the three lookups.
		setControlObject();
		setValueToView();
		
		mOpinionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the route screen on the latest opinion, identified by its route id and
				// opinion id; without an opinion the tap does nothing.
				if(mUptodateOpinion != null){
					Intent intent = new Intent(mActivity, SDRouteActivity.class);
					intent.setAction("cn.sh.cx.mijia.new.opinion");
					intent.putExtra("NEW_OPINION_ROUTEID",mUptodateOpinion.getRouteId());
					intent.putExtra("NEW_OPINION_OPINIONID", mUptodateOpinion.getOpinionId());
					mActivity.startActivity(intent);
				}
				
			}
		});
		
		mHotelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the result list for the hotel keyword centred on the scenic point rather
				// than on the user's own position.
				Intent intent = new Intent(mActivity,LbsActivity.class);
				intent.setAction("cn.sh.changxing.mobile.mijia.action.SHOW_POI_RESULT_LIST_WITH_KEYWORD");
				intent.putExtra("keyword", mActivity.getResources().getString(R.string.txt_route_map_key_hotel));
				intent.putExtra("latitude", mLatLng.latitude);
				intent.putExtra("longitude", mLatLng.longitude);
				mActivity.startActivity(intent);
			}
		});
		
		mCarLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the hotel row, but with the car-repair keyword.
				Intent intent = new Intent(mActivity,LbsActivity.class);
				intent.setAction("cn.sh.changxing.mobile.mijia.action.SHOW_POI_RESULT_LIST_WITH_KEYWORD");
				intent.putExtra("keyword", mActivity.getResources().getString(R.string.txt_route_map_key_car));
				intent.putExtra("latitude", mLatLng.latitude);
				intent.putExtra("longitude", mLatLng.longitude);
				mActivity.startActivity(intent);
				
			}
		});
	}
	
	private void setControlObject(){
		
		mNaviLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Navigation runs from the device position captured at construction to the scenic
				// point.
				BdNaviManagerAdapter.getInstance().launchNavigator(mActivity, mStartPoiInfoEx, mDestPoiInfoEX, 2, 1);
			}
		});
		
		mSendToCarLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The reply arrives through onSuccessBindList or onFail, which decide whether to
				// share directly, offer a car chooser or offer to add a car.
				mGetMyCar.start(false);
			}
		});
	}
	
	
	private void setValueToView(){
		
		// The popup title is the scenic point's address, not a separate name field.
		mPoiName.setText(mScenic.getScenicLocation().getAddress());
		startGetOpinion();
		startSearchHotel();
		startSearchCarRepair();
		
	}
	
	
	private void startGetOpinion(){
		// Placeholder text that stays until the opinion reply replaces it.
		mPoiOpinion.setText(mActivity.getResources().getString(R.string.txt_route_map_searching_opinion));
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetRouteOpinionListReqBodyEntity reqEntity = new GetRouteOpinionListReqBodyEntity();
				reqEntity.setRouteId(mRouteId);
				// Asks for the first page holding one entry, so at most one opinion comes back.
				reqEntity.setPageSize("1");
				reqEntity.setPageIndex("1");
				
				// The account id is added only for a logged-in user; otherwise the request goes
				// without it.
				if(CXApplication.isLogin()){
					reqEntity.setAccountId(mLoginAdapter.getAccountKey());
				}
				
				mGetOpinionList.startGetRouteOpinion(false, reqEntity);
		
			}
		}).run();
		
	}
	
	private void startSearchHotel() {
		// Placeholder shown until a HOTEL broadcast arrives.
		mPoiHotel.setText(mActivity.getResources().getString(R.string.txt_route_map_searching_hotel));
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiNearbySearchOption option = new PoiNearbySearchOption();
				
				// Sorted from near to far with one result per page, so the single result is the
				// closest hotel within RADIUS of mLatLng.
				option.keyword(mActivity.getResources().getString(R.string.txt_route_map_key_hotel))
						.location(mLatLng).pageCapacity(PAGE_CAPACITY)
						.pageNum(PAGE_NUM).radius(RADIUS).sortType(PoiSortType.distance_from_near_to_far);
				// The result is not returned here; it comes back as a broadcast handled by
				// SearchResultBroadCastReceiver.
				SDRoutePoiSearchHotelLogic poiSearchLogic = new SDRoutePoiSearchHotelLogic(
						mActivity, mLatLng, option);
				poiSearchLogic.startPoiSearch();
			}
		}).run();
	}
	
	private void startSearchCarRepair() {
		// Placeholder shown until a CAR_REPAIR broadcast arrives.
		mPoiCar.setText(mActivity.getResources().getString(R.string.txt_route_map_searching_poi_car));
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiNearbySearchOption option = new PoiNearbySearchOption();
				option.keyword(mActivity.getResources().getString(R.string.txt_route_map_key_car))
						.location(mLatLng).pageCapacity(PAGE_CAPACITY)
						.pageNum(PAGE_NUM).radius(RADIUS).sortType(PoiSortType.distance_from_near_to_far);
				// As with the hotel search, the closest match is reported by broadcast.
				SDRoutePoiSearchCarRepairLogic poiSearchLogic = new SDRoutePoiSearchCarRepairLogic(
						mActivity, mLatLng, option);
				poiSearchLogic.startPoiSearch();
			}
		}).run();
	}
	
	/**
	 * Stops the timer and unregisters the receiver before closing, so no search result broadcast
	 * reaches the popup's views after it is gone.
	 */
	private void windowDismiss(){
		mTimer.cancel();
		mActivity.unregisterReceiver(mSearchBR);
		dismiss();
	}
	
	/**
	 * Created with no looper argument, so it handles messages on the looper of the thread that
	 * built the popup.
	 */
	class updateUIHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case GET_OPINION_SUCCESS:
				// An opinion with empty text keeps the row hidden and unclickable instead of
				// showing a blank entry.
				if(StringUtils.isNotEmpty(mUptodateOpinion.getOpinionInfo())){
					mOpinionLayout.setVisibility(View.VISIBLE);
					mOpinionLayout.setClickable(true);
					mPoiOpinion.setText(mUptodateOpinion.getOpinionInfo());
					// The user line is the literal prefix "by " plus the nickname.
					mPoiOpinionUser.setText("by "+mUptodateOpinion.getUser().getNickName());
				}else{
					mOpinionLayout.setVisibility(View.GONE);
					mOpinionLayout.setClickable(false);
				}
				// The timer is cancelled whether or not the opinion had text.
				mTimer.cancel();
				break;
			default:
				break;
			}
		
		}
		
	}
	
	
	/**
	 * Updates the hotel and repair rows from search-finished broadcasts, telling them apart by the
	 * SEARCH_TYPE extra; any other type is ignored.
	 */
	class SearchResultBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("cn.sh.cx.route.poi.get.result.finish".equals(action)){
				
				String type = intent.getStringExtra("SEARCH_TYPE");
				if("HOTEL".equals(type)){
					String name = intent.getStringExtra("POI_HOTEL_NAME");
					String dis = intent.getStringExtra("POI_HOTEL_DIS");
					// An empty or missing name means the search found nothing, so the row stays
					// hidden; otherwise name and distance are shown as received.
					if(StringUtils.isEmpty(name)){
						//未搜索到任何点
						mHotelLayout.setVisibility(View.GONE);
					}else{
						mHotelLayout.setVisibility(View.VISIBLE);
						mPoiHotel.setText(name);
						mPoiHotelDis.setText(dis);
					}
				}else if("CAR_REPAIR".equals(type)){
					String name = intent.getStringExtra("POI_CAR_NAME");
					String dis = intent.getStringExtra("POI_CAR_DIS");
					// Same rule as the hotel row, read from the car extras.
					if(StringUtils.isEmpty(name)){
						//未搜索到任何点
						mCarLayout.setVisibility(View.GONE);
					}else{
						mCarLayout.setVisibility(View.VISIBLE);
						mPoiCar.setText(name);
						mPoiCarDis.setText(dis);
					}
				}
				
			}
		}
		
	}

	@Override
	public void onSuccess(List<MyCarInfo> baseInfoList ) {
		logger.d("GetMyCarList onSuccess...");
	}

	@Override
	public void onSuccessBindList(List<MyCarInfo> baseInfoList) {
		logger.d("GetMyCarList onSuccessBindList...");
		// Chooses by the number of bound cars: two or more open the chooser, exactly one is shared
		// to at once, and null or empty offers to add a car.
		if(baseInfoList != null && baseInfoList.size() >1){
			createSelectCarDialog(baseInfoList);
		}else if(baseInfoList != null && baseInfoList.size() == 1){
			sharePositionToMyCar(baseInfoList.get(0));
		}
		else{
			createAddCarDialog();
		}
	}

	@Override
	public void onFail(ResponseHead resHead) {
		logger.d("GetMyCarList onFail...");
		
	}
	
	/**
	 * Offers to add a car when none is bound; a tap outside closes it, and the add text opens the
	 * add-or-bind screen.
	 */
	private void createAddCarDialog(){
		final Dialog dialog = new Dialog(mActivity); 
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.photo_pick_transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_add_my_car);
        TextView add = (TextView) dialog
                .findViewById(R.id.add_my_car_text);   
        dialog.show();
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent add = new Intent(mActivity, MyCarAddOrBindActivity.class);
				mActivity.startActivity(add);
				// The dialog is closed only after the add-or-bind screen has been started.
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Builds the car chooser and keeps it in mSelectCarDialog so the share callbacks can close it.
	 */
	private void createSelectCarDialog(List<MyCarInfo> baseInfoList){
		mSelectCarDialog = new SelectCarDialog(mActivity, R.style.Translucent_NoTitle,baseInfoList); 
		mSelectCarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // A fresh LayoutParams replaces the window's attributes, giving a wrap-content height
        // anchored to the bottom by the gravity set next.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mSelectCarDialog.getWindow().setAttributes(params);
        mSelectCarDialog.getWindow().setGravity(Gravity.BOTTOM);
        mSelectCarDialog.show();
	}
	
	
	/**
	 * Lists the bound cars by name; picking one shares the scenic point to that car, while the
	 * cancel text only closes the dialog.
	 */
	public class SelectCarDialog extends Dialog implements View.OnClickListener{
		
		TextView cancel;
		ListView listview;
		Context context;
		List<MyCarInfo> myCarList;
		
		public SelectCarDialog(Context con, int them,List<MyCarInfo> baseInfoList) {
			super(con, them);
			this.myCarList = baseInfoList;
			this.context = con;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_select_my_car);  
			cancel = (TextView)findViewById(R.id.select_my_car_cancel);
			listview = (ListView)findViewById(R.id.select_my_car_list);
			// Each car becomes a one-key map whose MY_CAR_NAME value fills slect_my_car_txt in its
			// row.
			List<Map<String, String>> data = new ArrayList<Map<String,String>>();
			for(MyCarInfo info :myCarList){
				Map<String, String> map = new HashMap<String, String>();
				map.put("MY_CAR_NAME", info.getCarName());
				data.add(map);
			}
			SimpleAdapter adapter = new SimpleAdapter(mActivity, data,
					R.layout.item_sd_route_select_my_car, new String[] 
					{"MY_CAR_NAME"}, new int[] {R.id.slect_my_car_txt});
			
			listview.setAdapter(adapter);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	
					SelectCarDialog.this.dismiss();
				}
			});
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The list rows were built in myCarList order, so position picks the matching
					// car; the dialog stays open until the share reply arrives.
					sharePositionToMyCar(myCarList.get(position));
				}
			});
		}
		
		
		@Override
		public void onClick(View v) {

		}
	}
	
	/**
	 * Shows the loading dialog, then sends the scenic point's address and coordinates to the
	 * chosen car, identified by its plate number.
	 */
	private void sharePositionToMyCar(MyCarInfo myCarInfo){
		showLoadDialog();
		List<ShareObject> soList = new ArrayList<ShareObject>();
		soList.add(new ShareObject("2", myCarInfo.getCarNumber()));
		SharePosition spLogic = new SharePosition(mActivity);
		spLogic.setReqResultListener(mSharePositionListener);
		PositionShareRequest request = new PositionShareRequest();
		// Address and coordinates are passed on as the same strings held in the scenic entity,
		// without parsing.
		request.setAddr(mScenic.getScenicLocation().getAddress());
		request.setCoordinateFormat("1");
		request.setLat(mScenic.getScenicLocation().getLat());
		request.setLon(mScenic.getScenicLocation().getLon());
		request.setShareObjectList(soList);
		spLogic.start(request);
	}
	
	/**
	 * Handles the share reply: both outcomes close the loading dialog and any open car chooser,
	 * and each shows its own toast.
	 */
	SharePosition.OnRespReceiveListener mSharePositionListener = new
			SharePosition.OnRespReceiveListener() {
		
		@Override
		public void onSuccess(PositionShareResponse response) {
			dismissLoadDialog();
			String str = mActivity.getResources().getString(
					R.string.share_success_to_navi);
			Toast toast = Toast.makeText(mActivity, str,Toast.LENGTH_SHORT);
			// The toast spans the screen width and sits mHeight pixels below the top.
			toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, mHeight);
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			View mToastView = inflater.inflate(R.layout.layout_my_toast,
					null, false);
			RelativeLayout mLayout = (RelativeLayout) mToastView.findViewById(R.id.my_toast_layout);
			TextView mTextView = (TextView) mToastView.findViewById(R.id.my_toast_text);
			mLayout.setBackgroundColor(mActivity.getResources().getColor(
					R.color.line_dark_gray));
			mTextView.setText(str);
			toast.setView(mToastView);
			toast.show();
			// When exactly one car was bound the chooser was never created, so the null check
			// skips it.
			if(mSelectCarDialog != null && mSelectCarDialog.isShowing()){
				mSelectCarDialog.dismiss();
			}
			
		}
		
		@Override
		public void onFail(ResponseHead resHead) {
			dismissLoadDialog();
			// Without a response head a generic failure text is shown; otherwise ErrorMessageUtil
			// turns the head into a message.
			if (resHead == null) {
				String str = mActivity.getResources().getString(R.string.share_fail_tip);
				Toast.makeText(mActivity, str,Toast.LENGTH_SHORT).show();
			} else{
				Toast.makeText(mActivity,
						ErrorMessageUtil.getErrorMsg(mActivity, resHead),Toast.LENGTH_SHORT).show();
			}
			if(mSelectCarDialog != null && mSelectCarDialog.isShowing()){
				mSelectCarDialog.dismiss();
			}
		}
	};
	
	//显示加载的progress
	protected void showLoadDialog() {
		// Created once and reused, so repeated shares share one loading dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(mActivity);
		}
		// Skips the show if the dialog is already visible, so a second share does not stack
		// dialogs.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(mActivity
					.getString(R.string.lbs_offline_map_loading_tip));
			mProgressDialog.setCancelable(true);
			// An exception from show is printed and swallowed, so the share request is still sent.
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//关闭加载的progress
	protected void dismissLoadDialog() {
		// Safe to call when the dialog was never created or is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	public void onGetRouteOpinionListSuccess(GetRouteOpinionListResBodyEntity routeOpinionListEntity) {
		logger.d("onGetRouteOpinionListSuccess....");
		// A null reply, a null list or an empty list hides the opinion row; otherwise the first
		// opinion is kept and shown through the handler.
		if(routeOpinionListEntity != null && routeOpinionListEntity.getOpinionList() != null && routeOpinionListEntity.getOpinionList().size() >0){
			mUptodateOpinion = (OpinionEntity) routeOpinionListEntity.getOpinionList().get(0);
			mHandler.sendEmptyMessage(GET_OPINION_SUCCESS);
		}
		else{
			mOpinionLayout.setVisibility(View.GONE);
			mOpinionLayout.setClickable(false);
		}
	}
	@Override
	public void onGetRouteOpinionListFail(ResponseHead resHead) {
		// Uses the server's error text when a response head exists, else a fixed fetch-failed
		// string; the row keeps its searching placeholder.
		String strErr;
		if(resHead != null){
			strErr = ErrorMessageUtil.getErrorMsg(mActivity, resHead);
		}
		else{
			strErr = mActivity.getResources().getString(R.string.txt_get_opinion_fail) ;
		}
		
		
		logger.d("onGetRouteOpinionListFail" + strErr);
		Toast.makeText(mActivity, strErr, Toast.LENGTH_SHORT).show();
		
	}
}
