/*
 * Application singleton whose onCreate stores the instance and starts the shared environment,
 * controller, request queue and database. The static helpers read login state through that
 * instance. Location updates are reference-counted across callers, cached, and forwarded as a
 * dispatcher event that listeners register for through this class. It also holds a stack of edit
 * activities that can be finished together, the last car list handed to it, and one lazily created
 * POI search object.
 */
package cn.sh.changxing.mobile.mijia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import cn.sh.changxing.mobile.mijia.activity.signin.SignInActivity;
import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.db.dao.SQLiteOperDaoImp;
import cn.sh.changxing.mobile.mijia.dispatcher.Dispatcher;
import cn.sh.changxing.mobile.mijia.dispatcher.DispatcherEventEnum;
import cn.sh.changxing.mobile.mijia.listener.ISystemEventListener;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 应用程序类：启动时初始化环境信息、通信队列、数据库和地图SDK，
 * 并管理登录状态、定位、编辑画面堆栈和车辆列表缓存。
 */
public class CXApplication extends Application {
	private static MyLogger logger = MyLogger.getLogger("CXApplication");


	/**
	 * Set in onCreate; until then isLogin returns false and goToLogin does nothing.
	 */
	private static CXApplication mInstance;

	private LocationClient mLocationClient;
	private LocationListenerImpl mLocationListener;
	/** startLocation 的调用次数，全部 stopLocation 后才停止定位 */
	private int mLocationRefCount = 0;
	/**
	 * volatile, so getCurrentLocation sees the latest location written by the listener without
	 * taking a lock.
	 */
	private volatile BDLocation mCurrentLocation;

	private final Stack<Activity> mEditStack = new Stack<Activity>();
	private List<MyCarInfo> mCacheCarList;
	private PoiSearch mPoiSearch;

	public static CXApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		logger.d("------------CXApplication onCreate-----------------");

		// 环境信息(存储路径)
		EnvInfo envInfo = EnvInfo.getInstance();
		if (envInfo != null) {
			envInfo.setAppContext(this);
		}
		// 消息分发
		Controller.getInstance();
		// 通信队列
		RequestQueueFactory.getInstance(this);
		// 数据库(打开时创建或升级表)
		try {
			// Opening the writable database forces table creation or upgrade at startup; a failure
			// is only logged and startup carries on.
			SQLiteOperDaoImp.createInstance(this).getWritableDatabase();
		} catch (Exception e) {
			logger.e("数据库初始化失败:" + e.getMessage());
		}
	}

	/**
	 * 是否已登录(保存有登录token)
	 */
	public static boolean isLogin() {
		if (mInstance == null) {
			return false;
		}
		LoginDataAdapter adapter = new LoginDataAdapter(mInstance);
		// The user counts as logged in when the stored account token is neither null nor empty.
		return !TextUtils.isEmpty(adapter.getAccountToken());
	}

	/**
	 * 跳转到登录画面
	 */
	public static void goToLogin() {
		if (mInstance == null) {
			return;
		}
		Intent intent = new Intent(mInstance, SignInActivity.class);
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mInstance.startActivity(intent);
	}

	/**
	 * 当前登录用户信息
	 */
	public UserInfo getCurrLoginUserInfo() {
		LoginDataAdapter adapter = new LoginDataAdapter(this);
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(adapter.getAccountKey());
		userInfo.setNickName(adapter.getAccountUserName());
		userInfo.setUserSex(adapter.getAccountGender());
		return userInfo;
	}

	/**
	 * 开始定位，定位结果以系统事件 SYSTEM_EVENT_LOCATION_UPDATE 通知
	 */
	public synchronized void startLocation() {
		// Each call adds one to the count, even when the client is already running. Example: two
		// screens start location and one stops it, so the count goes from 2 to 1 and location
		// keeps running.
		mLocationRefCount++;
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationListener = new LocationListenerImpl();
			mLocationClient.registerLocationListener(mLocationListener);
		}
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	/**
	 * 停止定位(所有开始定位的画面都停止后才真正停止)
	 */
	public synchronized void stopLocation() {
		// The count never drops below zero, so extra stopLocation calls change nothing.
		if (mLocationRefCount > 0) {
			mLocationRefCount--;
		}
		// The client object is kept after stopping, so a later startLocation restarts it with its
		// listener already registered.
		if (mLocationRefCount == 0 && mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/**
	 * 最近一次的定位结果，尚未定位时为null
	 */
	public BDLocation getCurrentLocation() {
		return mCurrentLocation;
	}

	private class LocationListenerImpl implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result neither replaces the cached location nor is dispatched.
			if (location == null) {
				return;
			}
			mCurrentLocation = location;
			Dispatcher dispatcher = Controller.getInstance().getDispathcer();
			dispatcher.dispatchMessage(dispatcher.obtainMessage(
					DispatcherEventEnum.SYSTEM_EVENT_LOCATION_UPDATE, location));
		}
	}

	/**
	 * 注册定位更新事件
	 */
	public void registerSystemEvent(ISystemEventListener listener) {
		// Only the location update event is registered; unRegisterSystemEvent removes the same
		// listener from the same event.
		Controller.getInstance().addSystemEventListener(
				DispatcherEventEnum.SYSTEM_EVENT_LOCATION_UPDATE, listener);
	}

	public void unRegisterSystemEvent(ISystemEventListener listener) {
		Controller.getInstance().removeSystemEventListener(
				DispatcherEventEnum.SYSTEM_EVENT_LOCATION_UPDATE, listener);
	}

	/**
	 * 编辑画面入栈
	 */
	public void pushEditStack(Activity activity) {
		synchronized (mEditStack) {
			// Removing before pushing keeps each activity in the stack only once, and pushing it
			// again moves it to the top.
			mEditStack.remove(activity);
			mEditStack.push(activity);
		}
	}

	/**
	 * 关闭栈顶的编辑画面
	 */
	public void popEditStack() {
		Activity activity = null;
		synchronized (mEditStack) {
			if (!mEditStack.isEmpty()) {
				activity = mEditStack.pop();
			}
		}
		// finish is called after the lock is released.
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 关闭所有编辑画面
	 */
	public void clearEditStack() {
		List<Activity> activities;
		synchronized (mEditStack) {
			// The stack is copied and cleared under the lock, then each activity is finished
			// outside it, from bottom to top.
			activities = new ArrayList<Activity>(mEditStack);
			mEditStack.clear();
		}
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	/**
	 * 缓存车辆列表
	 */
	public void cacheCarList(List<MyCarInfo> carList) {
		// The list reference is stored as given, and passing null empties the cache.
		mCacheCarList = carList;
	}

	public List<MyCarInfo> getCacheCarist() {
		return mCacheCarList;
	}

	/**
	 * 缓存中已绑定的车辆
	 */
	public List<MyCarInfo> getBindedCarList() {
		// A new list is built on each call from the cached cars whose bind flag equals "1"; it is
		// empty when nothing is cached.
		List<MyCarInfo> bindList = new ArrayList<MyCarInfo>();
		if (mCacheCarList != null) {
			for (MyCarInfo info : mCacheCarList) {
				if ("1".equals(info.getBindFlg())) {
					bindList.add(info);
				}
			}
		}
		return bindList;
	}

	/**
	 * 全应用共用的POI检索对象
	 */
	public synchronized PoiSearch getPoiSearch() {
		// One instance is shared by all callers and is destroyed in onTerminate.
		if (mPoiSearch == null) {
			mPoiSearch = PoiSearch.newInstance();
		}
		return mPoiSearch;
	}

	@Override
	public void onTerminate() {
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mLocationListener);
			mLocationClient.stop();
		}
		if (mPoiSearch != null) {
			mPoiSearch.destroy();
		}
		super.onTerminate();
	}
}
