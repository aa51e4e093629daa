/*
 * Polls every 30 seconds, starting 1 second after startMyCarTimer, for the user's bound cars and
 * each car's last location, then reports the result list to the callback given at construction.
 * Each tick checks the network and the login token, then asks GetMyCarList for the bound list. A
 * non-empty list is walked on a new thread that sends one GetMyCarLocation request per car and
 * blocks on mLock until this object's onSuccess or onFail reports the reply, so requests go out
 * one at a time. mMyCar and mMyCarList are shared between that thread and those callbacks.
 */
package cn.sh.changxing.mobile.mijia.logic.lbs;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarList;
import cn.sh.changxing.mobile.mijia.cloud.mycar.GetMyCarLocation;
import cn.sh.changxing.mobile.mijia.logic.lbs.entity.MyCarInfoEntity;
import cn.sh.changxing.mobile.mijia.model.mycar.LocationInfoResponseBody;
import cn.sh.changxing.mobile.mijia.model.mycar.MyCarInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.mobile.mijia.utils.NetworkUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyCarInfoTimer implements GetMyCarLocation.OnRespReceiveListener {

	private IUpdateMyCarInfoDataCallback mUpdateMyCarInfoDataCallback;

	private EnvInfo mEnvInfo;
	private LoginDataAdapter mLoginDataAdapter;

	private GetMyCarList mGetMyCarList;

	private GetMyCarLocation mGetMyCarLocation;
	private MyCarInfoEntity mMyCar;
	private Timer mMyCarTimer = null;
	private TimerTask mMyCarTask = null;

	private static final int MY_CAR_START_EXEC_TIME_PERIOD = 1 * 1000;// 首次执行毫秒 1秒
	private static final int MY_CAR_NEXT_EXEC_TIME_PERIOD = 30 * 1000;// 间隔

	private final String TAG = this.getClass().getSimpleName();
	private Object mLock = new Object();
	private boolean mLocationResponded = false;
	/**
	 * The same list object is passed to the callback every time and cleared at the start of each
	 * pass, so a receiver that keeps it will see it cleared and refilled.
	 */
	private List<MyCarInfoEntity> mMyCarList = new ArrayList<>();

	public MyCarInfoTimer(Context context,
			IUpdateMyCarInfoDataCallback updateMyCarInfoDataCallback) {
		initObject(context);
		mUpdateMyCarInfoDataCallback = updateMyCarInfoDataCallback;
	}

	public void initObject(Context context) {
		mEnvInfo = EnvInfo.getInstance();
		mLoginDataAdapter = new LoginDataAdapter(context);

		mGetMyCarList = new GetMyCarList();
		mGetMyCarLocation = new GetMyCarLocation(context);

		// Registers this object as the location listener; its onSuccess and onFail are what wake
		// the waiting thread.
		mGetMyCarLocation.setReqResultListener(this);
	}

	/**
	 * Timer.cancel stops future runs, but a pass already in progress keeps going, including its
	 * worker thread.
	 */
	public void stopTimer() {
		mMyCarList.clear();
		if (mMyCarTimer != null) {
			mMyCarTimer.cancel();
			mMyCarTimer = null;
			mMyCarTask = null;
		}
	}

	public boolean isRunning() {
		return mMyCarTimer != null;
	}

	/**
	 * Each call creates a new Timer without cancelling an existing one, so stopTimer should come
	 * first if isRunning is true.
	 */
	public void startMyCarTimer() {
		mMyCarTimer = new Timer();
		mMyCarTask = new MyCarTimerTask();
		mMyCarTimer.schedule(mMyCarTask, MY_CAR_START_EXEC_TIME_PERIOD,
				MY_CAR_NEXT_EXEC_TIME_PERIOD);
	}

	@Override
	public void onSuccess(LocationInfoResponseBody respBody) {
		// A reply without coordinates still counts as a response: the car is left out, but the
		// waiting thread is still woken below.
		if (FileUtils.isTextEmpty(respBody.getLat())
				|| FileUtils.isTextEmpty(respBody.getLon())) {
			Log.i(TAG, "get MyCar location success,but lon null lat null");
		} else {
			mMyCar.setLastTime(respBody.getTime());
			mMyCar.setAddress(respBody.getAddress());
			mMyCar.setLatitude(Double.valueOf((respBody.getLat())));
			mMyCar.setLongitude(Double.valueOf((respBody.getLon())));
			// mMyCar is the entity the worker thread created for the car whose request is pending,
			// so each reply fills the matching car.
			mMyCarList.add(mMyCar);
		}

		synchronized (mLock) {
			Log.i(TAG, "MyCar thread mlock notify");
			mLocationResponded = true;
			// Wakes the worker blocked in the per-car loop so it moves on to the next car.
			mLock.notify();
		}
	}

	@Override
	public void onFail(ResponseHead resHead) {

		Log.i(TAG, "get MyCar location fail");

		synchronized (mLock) {
			Log.i(TAG, "MyCar thread mlock notify");
			mLocationResponded = true;
			mLock.notify();
		}
	}

	private final String DEAR_CAR_NAME = "爱车";

	private class MyCarTimerTask extends TimerTask {

		public void run() {
			// Without network or a token, the callback gets an empty list with false and no
			// request is sent.
			if (!NetworkUtils.isConnect(mEnvInfo.getAppContext())) {
				mMyCarList.clear();
				mUpdateMyCarInfoDataCallback.updateMyCarInfoData(mMyCarList,
						false);
				Log.d(TAG,
						"-------------------------------MyCar thread no network");
				return;
			}
			String token = mLoginDataAdapter.getAccountToken();
			if (null == token || "".equals(token)) {
				mMyCarList.clear();
				mUpdateMyCarInfoDataCallback.updateMyCarInfoData(mMyCarList,
						false);
				Log.d(TAG, "-------------------------------MyCar thread no token");
				return;
			}

			// The listener is replaced on every tick and set before start(false), so the reply
			// goes to this tick's handler.
			mGetMyCarList.setReqResultListener(new GetMyCarList.OnRespReceiveListener() {
				@Override
				public void onSuccessBindList(final List<MyCarInfo> baseInfoList) {
					// An empty bound list is reported as an empty list with true, unlike the
					// failure cases, which pass false.
					if (baseInfoList.size() == 0) {
						Log.d(TAG,
								"-------------------------------MyCar thread not get bind list");
						mMyCarList.clear();
						mUpdateMyCarInfoDataCallback.updateMyCarInfoData(
								mMyCarList, true);
					} else {
						// Per-car requests run on a separate thread because the loop blocks on
						// mLock between them.
						new Thread(new Runnable() {
							@Override
							public void run() {
								mMyCarList.clear();

								for (int i = 0; i < baseInfoList.size(); i++) {
									// A fresh entity for each car, because onSuccess adds mMyCar
									// itself to the list; reusing one object would put the same
									// entry in more than once.
									mMyCar = new MyCarInfoEntity();
									synchronized (mLock) {
										// Reset before start, so a reply left over from the
										// previous car cannot end this car's wait.
										mLocationResponded = false;
									}

									mGetMyCarLocation.start(
											baseInfoList.get(i).getCarNumber(),
											"1");
									// Set after start; onSuccess does not touch this field.
									mMyCar.setCarNumber(baseInfoList.get(i)
											.getCarName());

									// The response could arrive before wait starts; the flag
									// records it so the wait is skipped in that case.
									synchronized (mLock) {
										try {
											Log.d(TAG,
													"-------------------------------MyCar thread mlock.wait start");
											while (!mLocationResponded) {
												mLock.wait();// 等待GetMyCarLocation访问，有响应回叫onSuccess或onFail时会自动notify
											}
										} catch (InterruptedException e) {
											// An interrupt abandons the wait for this car and
											// moves on to the next one.
											e.printStackTrace();
										}
									}
								}

								// True only if at least one car returned coordinates; cars without
								// coordinates are left out of the list.
								if (mMyCarList.size() > 0) {
									mUpdateMyCarInfoDataCallback
											.updateMyCarInfoData(mMyCarList,
													true);
								} else {
									mUpdateMyCarInfoDataCallback
											.updateMyCarInfoData(mMyCarList,
													false);
								}
							}
						}).start();
					}
				}

				@Override
				public void onSuccess(List<MyCarInfo> baseInfoList) {
				}

				@Override
				public void onFail(ResponseHead resHead) {

					// A failed bound-list request reports an empty list with false.
					mMyCarList.clear();
					mUpdateMyCarInfoDataCallback.updateMyCarInfoData(
							mMyCarList, false);
				}
			});
			mGetMyCarList.start(false);
		}
	}
}
