/*
 * Keeps one shared, up-to-date list of the user's car positions, filled by a timer and exposed to
 * the map and to listeners. Each timer result arrives through updateMyCarInfoData, which swaps the
 * whole cached list for copies of the new entries. It then redraws the car markers on the map when
 * the car switch is on, and sends listeners a separate copy of the list. The cache and the
 * listener list are each guarded by synchronizing on the list object itself, so timer results, UI
 * reads and listener changes can come from different threads.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import android.util.Log;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.bdmap.BdLbsManagerAdapter;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoEx;
import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MyCarInfoEntity;
import cn.sh.changxing.mobile.mijia.logic.lbs.marker.UserMarkerType;
import cn.sh.changxing.mobile.mijia.preference.adapter.LbsDataAdapter;

import com.baidu.mapapi.map.BaiduMap;

import java.util.ArrayList;
import java.util.List;

public class MyCarManagerLogic implements IUpdateMyCarInfoDataCallback {

	private static MyCarManagerLogic mMyCarManagerLogicInst = null;

	/** 自有寻车定时读取线程 */
	private MyCarInfoTimer mMyCarInfoTimer;

	private List<MyCarInfoEntity> mMyCarInfoList;

	private LbsDataAdapter mLbsDataAdapter;

	/**
	 * Lazily builds the single instance; the class-level lock makes concurrent first calls share
	 * one object. The constructor reads the application context from EnvInfo, so that must be
	 * ready before the first call.
	 */
	public static synchronized MyCarManagerLogic getInstance() {
		if (mMyCarManagerLogicInst == null) {
			mMyCarManagerLogicInst = new MyCarManagerLogic();
		}

		return mMyCarManagerLogicInst;
	}

	private List<IMyCarManagerListener> mMyCarManagerListenerList;

	private MyCarManagerLogic() {
		EnvInfo curEnv = EnvInfo.getInstance();
		// The timer gets this object as its callback, so every result it reads comes back through
		// updateMyCarInfoData.
		mMyCarInfoTimer = new MyCarInfoTimer(curEnv.getAppContext(), this);

		mMyCarInfoList = new ArrayList<MyCarInfoEntity>();

		mLbsDataAdapter = new LbsDataAdapter(EnvInfo.getInstance().getAppContext());

		mMyCarManagerListenerList = new ArrayList<IMyCarManagerListener>();
	}

	/**
	 * 启动读取自有寻车信息数据的定时器任务
	 */
	public void startReadMyCarDataTimerTask() {
		if (!mMyCarInfoTimer.isRunning()) {
			// 启动定时查询线程
			mMyCarInfoTimer.startMyCarTimer();
		}
	}

	/**
	 * 停止读取自有寻车信息数据的定时器任务
	 */
	public void stopReadMyCarDataTimerTask() {
		if (mMyCarInfoTimer.isRunning()) {
			// 停止定时查询线程
			mMyCarInfoTimer.stopTimer();
		}

		// Clearing the cache on stop means later reads see an empty list, and
		// getCurMyCarInfoListCount returns 0 rather than a stale count.
		synchronized (mMyCarInfoList) {
			mMyCarInfoList.clear();
		}
	}

	/**
	 * 为寻车服务添加监听器
	 * 
	 * @param l
	 *            寻车服务监听器
	 */
	public void addMyCarManagerListener(IMyCarManagerListener l) {

		if (l == null) {
			return;
		}
		try {
			synchronized (mMyCarManagerListenerList) {
				// The contains check keeps duplicates out, so one listener is never notified twice
				// for the same update.
				if (!mMyCarManagerListenerList.contains(l)) {
					mMyCarManagerListenerList.add(l);
				}
			}
		} catch (Exception e) {
			System.err.println("Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 移除寻车服务监听器
	 * 
	 * @param l
	 *            寻车服务监听器
	 */
	public void removeMyCarManagerListener(IMyCarManagerListener l) {

		if (l == null) {
			return;
		}

		try {
			synchronized (mMyCarManagerListenerList) {
				if (mMyCarManagerListenerList.contains(l)) {
					mMyCarManagerListenerList.remove(l);
				}
			}
		} catch (Exception e) {
			System.err.println("Exception:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 通知监听器：车辆信息已更新
	 * 
	 */
	protected void triggerOnMyCarInfoUpdated(List<MyCarInfoEntity> myCarInfoList, boolean ret) {
		// Each listener call is wrapped on its own, so an exception from one listener is only
		// printed and the rest are still notified.
		synchronized (mMyCarManagerListenerList) {
			for (int i = 0; i < mMyCarManagerListenerList.size(); i++) {
				IMyCarManagerListener l = mMyCarManagerListenerList.get(i);
				try {
					l.onMyCarInfoUpdated(myCarInfoList, ret);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void updateMyCarInfoData(List<MyCarInfoEntity> myCarInfoList, boolean ret) {
		List<MyCarInfoEntity> curMyCarInfoList;

		synchronized (mMyCarInfoList) {
			// myCarInfoList must not be null because size() is called on it. Each entry is copied
			// with the copy constructor, so later changes to the caller's entities do not reach
			// the cache.
			int curMyInfoListSize = myCarInfoList.size();
			mMyCarInfoList.clear();

			// 调试打印
			Log.d(getClass().getSimpleName(), "==== updateMyCarInfoData(): MyCarInfoList size=[" + curMyInfoListSize + "] ====");

			for (int i = 0; i < curMyInfoListSize; i++) {
				MyCarInfoEntity entity = new MyCarInfoEntity(myCarInfoList.get(i));
				mMyCarInfoList.add(entity);

				// 调试打印
				Log.d(getClass().getSimpleName(), "==== index=[" + i + "] ====");
				Log.d(getClass().getSimpleName(), "     car number=[" + entity.getCarNumber() + "]     ");
				Log.d(getClass().getSimpleName(), "     car address=[" + entity.getAddress() + "]     ");
				Log.d(getClass().getSimpleName(), "     car latitude=[" + entity.getLatitude() + "]     ");
				Log.d(getClass().getSimpleName(), "     car longitude=[" + entity.getLongitude() + "]     ");
				Log.d(getClass().getSimpleName(), "     car last time=[" + entity.getLastTime() + "]     ");
				Log.d(getClass().getSimpleName(), "===========================");
			}

			// The snapshot is taken while the lock is held, so listeners get exactly what was just
			// stored, even if another update lands right after the lock is released.
			curMyCarInfoList = cloneCurMyCarInfoList();
		}

		/* 在地图上添加当前车辆信息列表中存储的车辆标记点 */
		doAddMarkerOfCurMyCarInfoList();

		/* 触发监听器，通知自有寻车信息 */
		triggerOnMyCarInfoUpdated(curMyCarInfoList, ret);
	}

	/**
	 * 在地图上添加当前车辆信息列表中存储的车辆标记点
	 */
	public void doAddMarkerOfCurMyCarInfoList() {
		try {

			synchronized (mMyCarInfoList) {
				int count = mMyCarInfoList.size();

				// 当用户操作为选中车辆开关时，才添加车辆标记点
				if (count > 0 && mLbsDataAdapter.getMyCarSwitchFlag()) {
					MarkerManagerLogic markerManagerLogic = MarkerManagerLogic.getInstance();

					// 删除所有车辆标记点
					markerManagerLogic.removeTypeOfMarkers(UserMarkerType.MARKER_MY_CAR);

					// 添加车辆标记点
					for (int i = 0; i < count; ++i) {
						// 构造标记点相关的POI信息
						MyCarInfoEntity entity = mMyCarInfoList.get(i);
						BdLbsManagerAdapter bdLbsManagerAdapter = BdLbsManagerAdapter.getInstance();
						BaiduMap baiduMap = bdLbsManagerAdapter.getBaiduMap();
						PoiInfoEx poiInfoEx = PoiInfoEx.createMyCarPoiInfoEx(entity);
						// 添加图标
						markerManagerLogic.addMarker(baiduMap, poiInfoEx, UserMarkerType.MARKER_MY_CAR, false);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前车辆信息数量
	 * 
	 */
	public int getCurMyCarInfoListCount() {
		// Reading the size and the timer state under the same lock keeps the returned value
		// consistent with the cache at that moment.
		synchronized (mMyCarInfoList) {
			int count = mMyCarInfoList.size();

			// A result of -1 means that no data has arrived yet while the timer is still running.
			// An empty list with the timer stopped gives 0, and two cached cars give 2 whether the
			// timer runs or not.
			if (count == 0 && mMyCarInfoTimer.isRunning()) {
				// 定时器任务在运行中，返回-1
				return -1;
			} else {
				return count;
			}
		}
	}

	/**
	 * 获取当前车辆信息列表
	 */
	public List<MyCarInfoEntity> cloneCurMyCarInfoList() {
		List<MyCarInfoEntity> curMyCarInfoList;
		synchronized (mMyCarInfoList) {
			int count = mMyCarInfoList.size();
			// Returns a new list of copied entities, never null (an empty cache gives an empty
			// list), so callers can change the result freely.
			curMyCarInfoList = new ArrayList<MyCarInfoEntity>(count);
			if (count > 0) {
				for (int i = 0; i < count; i++) {
					MyCarInfoEntity entity = new MyCarInfoEntity(mMyCarInfoList.get(i));
					curMyCarInfoList.add(entity);
				}
			}
		}
		return curMyCarInfoList;
	}

}
