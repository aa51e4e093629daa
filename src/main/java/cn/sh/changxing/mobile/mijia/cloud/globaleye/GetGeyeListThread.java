/*
 * Runs one background worker that loads the camera list for the most recently requested city and
 * passes it to a listener. setRequest replaces the pending city code and wakes the worker through
 * mLock; run takes that code, calls search up to five times, then either reports the result or
 * schedules ErrorTimerTask to requeue the city later once the network is connected. getInstance
 * keeps one instance in a static field, and finish stops the loop, cancels the timer and clears
 * that field.
 */
package cn.sh.changxing.mobile.mijia.cloud.globaleye;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.EnvInfo;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.mobile.mijia.utils.NetworkUtils;
import cn.sh.sis.globaleyes.entity.GlobalEyeEntity;
import cn.sh.sis.globaleyes.net.CoordConvertPoint;
import cn.sh.sis.globaleyes.net.CoordConvertRequest;
import cn.sh.sis.globaleyes.net.CoordConvertResult;
import cn.sh.sis.globaleyes.net.HttpCoordConvert;
import cn.sh.sis.globaleyes.net.ICoordinateConvert;
import cn.sh.sis.globaleyes.net.base.BaseThreadEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class GetGeyeListThread extends BaseThreadEx {
	
	private static final String LOG_TAG = GetGeyeListThread.class
			.getSimpleName();
	
	/**
	 * Pause after each failed attempt; with RETRY_COUNT 5, a city that fails every time costs five
	 * requests and 5 x 2000 ms = 10 s of sleep before the timer path takes over, which waits 5 *
	 * 60 * 1000 = 300000 ms.
	 */
	private static final int RETRY_INTERVAL_TIME = 2000;
	private static final int RETRY_COUNT = 5;
	private static final int ERROR_TIMER_TASK_DELAY = 5 * 60 * 1000;
	private static final String EMPTY_POINT_STRING = "0";
	
	public interface OnGetGeyeListListener {
		void onGetGeyeList(List<GlobalEyeEntity> resultList,
				BaseSyncTask.SyncTaskResultStatus resultStatus);
	}

	private static GetGeyeListThread mGetGeyeListThread = null;

	private Set<String> mCityCodeSet = Collections
			.synchronizedSet(new LinkedHashSet<String>());
	private GetGeyeListSyncTask mTask;
	/**
	 * Last city code queued; setErrorRequest requeues a failed city only while this is null, so a
	 * newer request made in the meantime wins.
	 */
	private String mOldCityCode = null;
	private volatile boolean mIsRunning = false;
	private volatile boolean mIsSearchCancel = false;
	private OnGetGeyeListListener mListener;
	private List<GlobalEyeEntity> mResultList;
	private BaseSyncTask.SyncTaskResultStatus mResultStatus;
	private List<ICoordinateConvert> mConvertDataSource = new ArrayList<ICoordinateConvert>();
	private HttpCoordConvert mHttpCoordConvert = new HttpCoordConvert();
	final private Object mLock = new Object();
	private EnvInfo mEnvInfo;
	private LoginDataAdapter mLoginDataAdapter;
	private String mErrorCityCode = null;
	private Timer mErrorTimer = new Timer(true);

	/**
	 * Reuses a live worker, rebinding its listener and refreshing the shared client; a stored
	 * instance that is not alive, including one created but not yet started, is finished and
	 * replaced, so the caller starts the returned object.
	 */
	public static synchronized GetGeyeListThread getInstance(
			OnGetGeyeListListener listener, Context context) {
		if (mGetGeyeListThread == null) {
			mGetGeyeListThread = new GetGeyeListThread(listener, context);
			return mGetGeyeListThread;
		} else if (mGetGeyeListThread.isAlive()) {
			mGetGeyeListThread.setOnGetGeyeListListener(listener);
			mGetGeyeListThread.setTaskClientContext(context);
			return mGetGeyeListThread;
		} else {
			mGetGeyeListThread.finish();
			mGetGeyeListThread = new GetGeyeListThread(listener, context);
			return mGetGeyeListThread;
		}
	}

	public void setOnGetGeyeListListener(OnGetGeyeListListener listener) {
		this.mListener = listener;
	}

	public GetGeyeListThread(OnGetGeyeListListener listener, Context context) {
		this.mListener = listener;
		this.mEnvInfo = EnvInfo.getInstance();
		this.mLoginDataAdapter = new LoginDataAdapter(
				this.mEnvInfo.getAppContext());
		mTask = new GetGeyeListSyncTask(context);
	}

	@Override
	public void run() {

		try {

			int size = 0;
			mIsRunning = true;

			while (mIsRunning) {
				synchronized (mLock) {
					// The size and mIsRunning are read while holding mLock, so a notify from
					// setRequest or finish cannot fall between the check and the wait.
					synchronized (mCityCodeSet) {
						size = mCityCodeSet.size();
					}
					if (size == 0 && mIsRunning) {
						Log.i(LOG_TAG, "wait");
						mLock.wait();
						continue;
					}
				}
				String key = null;
				synchronized (mCityCodeSet) {
					Iterator<String> iterator = mCityCodeSet.iterator();
					// clearRequest can empty the set between the size check and here; continue
					// goes back to waiting.
					if (!iterator.hasNext()) {
						continue;
					}
					key = iterator.next();
				}

				mIsSearchCancel = false;
				// Each attempt first checks mIsSearchCancel, which finish sets, so stopping does
				// not run the remaining attempts.
				for (int i = 0; i < RETRY_COUNT; i++) {
					if (mIsSearchCancel) {
						break;
					}

					// isConvert is false here, so a successful search copies camera coordinates as
					// they are instead of calling the conversion service.
					if (search(key, mLoginDataAdapter.getAccountToken(), false)) {
						break;
					}else{
						try {
							Thread.sleep(RETRY_INTERVAL_TIME);
						} catch (InterruptedException e) {
						}
					}
				}

				synchronized (mCityCodeSet) {
					// The key is removed whether or not the search succeeded; a failed city comes
					// back only through the timer.
					mCityCodeSet.remove(key);
			
					// 执行失败，则开始定时器
					if(mResultStatus != BaseSyncTask.SyncTaskResultStatus.SUCCESS){
						mErrorCityCode = mOldCityCode;
						// 如果在错误条件下重试了，那么mOldCityCode将不为空。不置为空，那么下次网络恢复正常情况下，马上就不能执行mOldCityCode
						// 所赋的值为重试对象，所以在此处要置为null，这样下次网络恢复正常情况下就才能执行定时重试。当然这个重试会等到定时器延迟时间后才开始执行
						mOldCityCode = null; 
						mErrorTimer.schedule(new ErrorTimerTask(), ERROR_TIMER_TASK_DELAY);
						continue;
					}
				}

				// mResultList is the task's own list and is cleared right after the callback, so a
				// listener must copy any rows it keeps.
				if (mListener != null && !mIsSearchCancel) {
					mListener.onGetGeyeList(mResultList, mResultStatus);
				}
				mResultList.clear();
			}

		} catch (Exception e) {
			if (mOnRunExceptionListner != null) {
				mOnRunExceptionListner.onRunException(e);
			}
		} finally {
			clearObject(mListener);
			clearOnRunExceptionListner();
			clearSelfThread();
		}

	}

	@Override
	public synchronized void start() {
		if (!isAlive()) {
			super.start();
		}
	}

	/**
	 * Copies each camera's own latitude and longitude into the converted fields as degrees, used
	 * when no conversion request is made.
	 */
	private void copyCamPoiToConvertPoi() {

		try {
			for (GlobalEyeEntity globalEyeEntity : mResultList) {
				globalEyeEntity.setConvertLatitude(
						globalEyeEntity.getCameraLat(),
						GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
				globalEyeEntity.setConvertLongitude(
						globalEyeEntity.getCameraLon(),
						GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs returned points with mConvertDataSource by index, which holds because convertPointData
	 * checks that both sizes match, then copies the converted values onto every mResultList entry
	 * with the same camera id.
	 */
	private void updateGlobalEyes(List<CoordConvertPoint> resPint) {
		try {
			GlobalEyeEntity globalEyeEntity;
			int i = 0;
			for (CoordConvertPoint coordConvertPoint : resPint) {
				globalEyeEntity = (GlobalEyeEntity) mConvertDataSource.get(i);
				globalEyeEntity.setConvertLatitude(
						coordConvertPoint.getLatitude(),
						GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
				globalEyeEntity.setConvertLongitude(
						coordConvertPoint.getLongitude(),
						GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
				i++;
			}
			for (int j = 0; j < mConvertDataSource.size(); j++) {
				for (int k = 0; k < mResultList.size(); k++) {
					if (((GlobalEyeEntity) mConvertDataSource.get(j))
							.getCameraId().equals(
									mResultList.get(k).getCameraId())) {
						mResultList.get(k)
								.setConvertLatitude(
										((GlobalEyeEntity) mConvertDataSource
												.get(j)).getConvertLatitude(),
										GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
						mResultList.get(k)
								.setConvertLongitude(
										((GlobalEyeEntity) mConvertDataSource
												.get(j)).getConvertLongitude(),
										GlobalEyeEntity.SIWEI_COORD_UNIT_TYPE.DEGREE);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean convertPointData(String tid, String token) {
		boolean isSuccess = false;
		mConvertDataSource.clear();

		if (mResultList != null) {

			for (GlobalEyeEntity globalEyeEntity : mResultList) {
				// Cameras whose latitude and longitude are both "0" are left out of the conversion
				// request and keep their current converted fields.
				if ("0".equals(globalEyeEntity.getCameraLat())
						&& "0".equals(globalEyeEntity.getCameraLon())) {
					continue;
				}
				mConvertDataSource.add(globalEyeEntity);
			}

			CoordConvertRequest coordConvertRequest = new CoordConvertRequest(
					mConvertDataSource, tid, token);
			CoordConvertResult coordConvertResult = mHttpCoordConvert
					.convertPoints(coordConvertRequest);
			// Success needs a NORMAL service status and one point back per camera sent; otherwise
			// nothing is updated and false is returned.
			if (HttpCoordConvert.HttpCoordConvertResStatus.NORMAL
					.equals(mHttpCoordConvert.getHttpCoordConvertResStatus())) {
				if (coordConvertResult
						.getPoints().size() == mConvertDataSource.size()) {
					updateGlobalEyes(coordConvertResult
							.getPoints());
					isSuccess = true;
				}
			}
		}

		return isSuccess;

	}

	/**
	 * Returns false when the task fails, leaving mResultList null and mResultStatus FAIL; run
	 * reads both fields after the retry loop, so the last attempt decides the outcome.
	 */
	private boolean search(String key, String token, boolean isConvert) {
		
		boolean result = true;
		try {

			Log.i(LOG_TAG, "search---> cityCode:" + key);
			mResultList = mTask.search(key);
			mResultStatus = mTask.getResultStatus();
			
			if (mResultStatus != BaseSyncTask.SyncTaskResultStatus.SUCCESS) {
				mResultList = null;
				return false;
			}
			
			if (isConvert) {
				synchronized (this) {
					// 请求坐标转换
					result = convertPointData("", token);
				}
			} else {
				copyCamPoiToConvertPoi();
			}

		} catch (Exception e) {
			e.printStackTrace(); 
			result = false;
		}
		return result;
	}

	/**
	 * Null is ignored; otherwise any pending city is replaced by this one, and the notify wakes
	 * the worker if it is waiting.
	 */
	public void setRequest(String cityCode) {
		if (cityCode != null) {
			synchronized (mCityCodeSet) {
				mCityCodeSet.clear();
				mCityCodeSet.add(cityCode);
				mOldCityCode = cityCode;
			}
			synchronized (mLock) {
				mLock.notify();
			}
		}
	}
	
	private void setErrorRequest(){
		
		// Example: setRequest("A") fails five times, so run sets mErrorCityCode to A and
		// mOldCityCode to null; a setRequest("B") within the delay makes mOldCityCode B and the
		// timer does nothing, otherwise A is queued again.
		if (mErrorCityCode != null && mOldCityCode == null) {
			synchronized (mCityCodeSet) {
				mCityCodeSet.clear();
				mCityCodeSet.add(mErrorCityCode);
				mOldCityCode = mErrorCityCode;
			}
			synchronized (mLock) {
				mLock.notify();
			}
		}
	}
	
	public void clearRequest() {
		mOldCityCode = null;
		synchronized (mCityCodeSet) {
			mCityCodeSet.clear();
		}
	}

	/**
	 * Only a running worker needs the flag cleared and the notify that wakes it from mLock.wait;
	 * the timer is cancelled in every case, and a cancelled Timer throws on any later schedule.
	 */
	public synchronized void finish() {

		if (this.mIsRunning) {
			this.mIsRunning = false;
			searchCancel();
			synchronized (mLock) {
				mLock.notify();
			}
		}
		
		if(mErrorTimer != null){
			mErrorTimer.cancel();
			mErrorTimer.purge();
		}

		clearObject(mConvertDataSource);
		clearObject(mCityCodeSet);
		clearObject(mListener);
		clearOnRunExceptionListner();
		clearSelfThread();
	}

	private static void clearSelfThread() {
		mGetGeyeListThread = null;
	}

	private void searchCancel() {
		mIsSearchCancel = true;
	}

	private void setTaskClientContext(Context context) {
		mTask.setClientContext(context);
	}

	/**
	 * Runs on the timer's daemon thread; when the network check on the task's context fails it
	 * returns without requeuing, and no new timer is set from here.
	 */
	class ErrorTimerTask extends TimerTask{

		@Override
		public void run() {
			
			Log.i("ErrorTimerTask", "run start");
			
			// 确保网络正常后,在进行重试
			if(NetworkUtils.isConnect(mTask.getContext())){
				
				// 网络正常情况下才能执行失败重试
				setErrorRequest();
			}
		}
	}
}
