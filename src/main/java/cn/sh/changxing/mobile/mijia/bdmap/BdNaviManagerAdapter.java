/*
 * Wraps the Baidu navigation SDK behind one lazily created, synchronized singleton. A caller first
 * runs initNaviEngine, whose engine listener records success in a flag that
 * ismIsNaviEngineInitSuccess reads. The launch methods turn a start and a destination into
 * BNaviPoint values and hand them to BaiduNaviManager, and the launchDefaultNavigator overloads
 * build the start from the current location and call launchNavigator with fixed route settings.
 * When the SDK later jumps to navigation, the private listener opens NavigatorActivity and stores
 * the destination in the destination history database.
 */
package cn.sh.changxing.mobile.mijia.bdmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.sh.changxing.mobile.mijia.activity.NavigatorActivity;
import cn.sh.changxing.mobile.mijia.db.adapter.DestHistoryAdapter;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;

/**
 * 百度导航服务包装类，单件
 */
public class BdNaviManagerAdapter {

	private static BdNaviManagerAdapter mBdNaviManagerAdapterInst = null;
	/**
	 * Only engineInitSuccess acts, so a failed init leaves the flag as it was; a false flag can
	 * mean either not finished or failed.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListenerImpl =
			new BNaviEngineManager.NaviEngineInitListener() {
				public void engineInitSuccess() {
					mIsNaviEngineInitSuccess = true;
				}
				public void engineInitStart() {
				}
				public void engineInitFail() {
				}
			};
	private boolean mIsNaviEngineInitSuccess = false; // 导航初期化成功标志
	
	private BdNaviManagerAdapter() {
		
	}
	
	/**
	 * Returns the external storage root path when media is mounted, otherwise null, which
	 * initNaviEngine passes to the SDK unchanged.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	/**
	 * Synchronized on the class so concurrent first calls still create just one instance.
	 */
	public synchronized static BdNaviManagerAdapter getInstance() {
		if (mBdNaviManagerAdapterInst == null) {
			mBdNaviManagerAdapterInst = new BdNaviManagerAdapter();
		}
		return mBdNaviManagerAdapterInst;
	}

	/**
	 * Init runs through the SDK and reports back later through the init listener; a non-zero auth
	 * status shows a long toast with the SDK message on the application context.
	 */
	public synchronized void initNaviEngine(final Activity activity) {
		final Context context = activity.getApplicationContext();
		BaiduNaviManager.getInstance().initEngine(activity, getSdcardDir(), mNaviEngineInitListenerImpl, new LBSAuthManagerListener() { 
			public void onAuthResult(int status, String msg) { //msg-授权信息
			    String str = ""; 
			    if (0 != status) {
			        str = "key校验失败, " + msg;
			        Toast.makeText(context, str, Toast.LENGTH_LONG).show(); 
			        }
			    }
		});
		// On API levels below 14 the SDK map view is destroyed right after init is requested.
		if (Build.VERSION.SDK_INT < 14) {
			BaiduNaviManager.getInstance().destroyNMapView();
	        }
	}
	
	/**
	 * 百夫长定位导航引擎启动
	 * 
	 * @param activity
	 * @param startPoiInfoEx - 起点信息
	 * @param destPoiInfoEx - 终点信息
	 * @param nRPPolicy – 算路偏好；REALTIME_NAVI_ROUTE_PLAN_PREFERENCE_NUM – 算路偏好数 
	 * 						 1.高速优先（NE_RoutePlan_HighwayFirst） 
	 * 						 2.躲避拥堵（NE_RoutePlan_Road_Prefer） 
	 * 						 3.最短时间（NE_RoutePlan_Time_First） 
	 * 						 4.躲避收费（NE_RoutePlan_Fee_First） 
	 * 						 5.避免高速（NE_RoutePlan_NoHighway）
	 * @param strategy - 算路策略；1：算路成功立即导航;2：算路成功模拟导航; 0：表示仅算路不导航 
	 * @return true,false
	 */
	public synchronized boolean launchNavigator(Activity activity, 
			  									PoiInfoEx startPoiInfoEx,
			  									PoiInfoEx destPoiInfoEx,
			  									int nRPPolicy,  
			  									int strategy) {
		// Returns true only when the SDK call returned without throwing; it says nothing about
		// whether route planning or navigation later succeeds.
		boolean ret = false;
		
		if ((activity == null) ||
			(startPoiInfoEx == null) || 
			(destPoiInfoEx == null)) {
			Log.e(this.getClass().getSimpleName(), "launchNavigator(): invalid parameter!");
			return ret;
		}
		
		final Context context = activity.getApplicationContext();
		// BNaviPoint takes longitude before latitude, so each field is read by name; the start
		// point is always labelled MyLocationData, and both points are tagged as BD09_MC
		// coordinates.
		BNaviPoint startPoint = new BNaviPoint(startPoiInfoEx.location.longitude, startPoiInfoEx.location.latitude, "MyLocationData", BNaviPoint.CoordinateType.BD09_MC);
		BNaviPoint destPoint  = new BNaviPoint(destPoiInfoEx.location.longitude,  destPoiInfoEx.location.latitude,  destPoiInfoEx.name, BNaviPoint.CoordinateType.BD09_MC);  

		try {
			// The listener keeps the application context and the destination so the jump callback
			// can open the navigation screen and record history.
			BaiduNaviManager.getInstance().launchNavigator(activity,
					 									   startPoint,
					 									   destPoint,
					 									   nRPPolicy,
					 									   true,
					 									   strategy,
					 									   new OnStartNavigationListenerImpl(context, destPoiInfoEx));
			ret = true;
		} catch (Exception ex) {
			System.err.println("Exception:" + ex.getMessage());
			ex.printStackTrace();
		}
		
		return ret;
	}

	public boolean launchDefaultNavigator(Activity activity, 
											  MyLocationData curMyLocationData,
											  PoiInfoEx destPoiInfoEx) {
		boolean ret = false;
		
		if ((activity == null) ||
			(curMyLocationData == null) ||
			(destPoiInfoEx == null)) {
			Log.e(this.getClass().getSimpleName(), "launchDefaultNavigator(): invalid parameter!");
			return ret;
		}

		// Wraps the current position as a plain PoiInfo named MyLocationData; LatLng takes
		// latitude first, unlike BNaviPoint.
		PoiInfo startPoiInfo = new PoiInfo();
		startPoiInfo.name = "MyLocationData";
		startPoiInfo.address = startPoiInfo.name;
		startPoiInfo.location = new LatLng(curMyLocationData.latitude, curMyLocationData.longitude);
		PoiInfoEx startPoiInfoEx = new PoiInfoEx(startPoiInfo);
		
		// Fixed policy 2 and strategy 1, which by the parameter list on launchNavigator starts
		// guidance as soon as a route is found.
		ret = launchNavigator(activity,
							  startPoiInfoEx,
							  destPoiInfoEx,
							  2,
							  1);
		
		return ret;
	}
	
	/**
	 * Same as the MyLocationData overload, but reads the start position from a BDLocation through
	 * its getters.
	 */
	public boolean launchDefaultNavigator(Activity activity, 
			  							  BDLocation startLocation,
			  							  PoiInfoEx destPoiInfoEx) {
		boolean ret = false;
		
		if ((activity == null) ||
			(startLocation == null) ||
			(destPoiInfoEx == null)) {
			Log.e(this.getClass().getSimpleName(), "launchDefaultNavigator(): invalid parameter!");
			return ret;
		}
		
		PoiInfo startPoiInfo = new PoiInfo();
		startPoiInfo.name = "MyLocationData";
		startPoiInfo.address = startPoiInfo.name;
		startPoiInfo.location = new LatLng(startLocation.getLatitude(), startLocation.getLongitude());
		PoiInfoEx startPoiInfoEx = new PoiInfoEx(startPoiInfo);
		
		ret = launchNavigator(activity,
				  			  startPoiInfoEx,
				  			  destPoiInfoEx,
				  			  2,
				  			  1);
		
		return ret;
	}
	
	public boolean ismIsNaviEngineInitSuccess() {
		return mIsNaviEngineInitSuccess;
	}
	
	public void setmIsNaviEngineInitSuccess(boolean mIsNaviEngineInitSuccess) {
		this.mIsNaviEngineInitSuccess = mIsNaviEngineInitSuccess;
	}
	
    private class OnStartNavigationListenerImpl implements BaiduNaviManager.OnStartNavigationListener { 
    	
    	private Context 	mContext = null;
    	private PoiInfoEx mDestPoiInfoEx = null;
    	
    	public OnStartNavigationListenerImpl(Context context, PoiInfoEx destPoiInfoEx) {
    		this.mContext = context;
    		this.mDestPoiInfoEx = destPoiInfoEx;
    	}
    	
        @Override 
        public void onJumpToNavigator(Bundle configParams) { 
        	// Created before the try so the finally block closes it whether startActivity or the
        	// insert succeeds or throws.
        	DestHistoryAdapter destHistoryAdapter = new DestHistoryAdapter(mContext);
        	
        	try {
                Intent intent = new Intent(this.mContext, NavigatorActivity.class);
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK;
                // the SDK bundle is passed through as extras.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtras(configParams);
                mContext.startActivity(intent);
                
    			// Runs only after startActivity returns, so a failed launch skips the history
    			// entry.
    			destHistoryAdapter.insertDestHistory(mDestPoiInfoEx); // 目的地登录
                
        	} catch (Exception ex) {
    			System.err.println("Exception:" + ex.getMessage());
    			ex.printStackTrace();
    			
    			return ;
        	} finally {
    			destHistoryAdapter.dbClose();
        	}
        } 

        @Override 
        public void onJumpToDownloader() { 
        } 
    }; 
}
