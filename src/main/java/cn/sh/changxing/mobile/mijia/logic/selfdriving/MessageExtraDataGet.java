/*
 * Fetches extra route or place details for chat messages, one message at a time, through a shared
 * singleton queue. getExtraData queues a task unless one with the same chat type and content is
 * already queued, then calls runFirst, which starts the head task if it is pending or drops it if
 * it is finished. A task fetches route detail for type "25", or place detail plus an image for
 * type "26". On success it stores the result as JSON in the message's data and dispatches message
 * 1016 carrying the message. It then waits on its own lock for a callback, marks itself finished
 * and calls back into runFirst, which moves the queue on.
 */
package cn.sh.changxing.mobile.mijia.logic.selfdriving;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.Controller;
import cn.sh.changxing.mobile.mijia.bdmap.PoiInfoDetailEx;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.GetRouteDetail;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetRouteDetailResBodyEntity;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.ChatInfoHistoryEntity;
import cn.sh.changxing.mobile.mijia.dispatcher.Dispatcher;
import cn.sh.changxing.mobile.mijia.logic.lbs.PicAddressCapture;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MessageExtraDataGet {
	
	/**
	 * Created lazily by getInstance with no locking, so one instance only holds if getInstance is
	 * always called from a single thread.
	 */
	private static MessageExtraDataGet mInstance = null;
	private static MyLogger logger = MyLogger.getLogger(MessageExtraDataGet.class.getSimpleName());
	/**
	 * FIFO of tasks where only index 0 may run; a task stays at the head after finishing until
	 * runFirst removes it.
	 */
	private List<ExtraDataTask> taskQueue = new ArrayList<ExtraDataTask>();
	
	public static MessageExtraDataGet getInstance(){
		if (mInstance == null) {
			mInstance = new MessageExtraDataGet();
		}
		return mInstance;
	}
	
	private MessageExtraDataGet() {
		
	}
	
	/**
	 * Passed to every task so that a finished task re-enters runFirst and the next queued task
	 * starts.
	 */
	private TaskFinishListener mTaskListener = new TaskFinishListener() {
		
		@Override
		public void onTaskFinished() {
			runFirst();
		}
	};
	
	/**
	 * 消息模块对外接口，用于添加任务
	 * @param info 待获取额外信息的消息
	 */
	public void getExtraData(ChatInfoHistoryEntity info) {
		
		// Duplicate check: a message whose chat type and content both equal those of a queued
		// task, running or not, is ignored. Content is compared with equals on the queued item, so
		// a queued task with null content would throw here.
		for(int i = 0; i < taskQueue.size(); i++) {
			ChatInfoHistoryEntity item = taskQueue.get(i).mChatIHE;
			if(item.getChatType().equals(info.getChatType()) && item.getChatContent().equals(info.getChatContent())) {
				logger.d("信息已经在获取了-------");
				return;
			}
		}
		
		ExtraDataTask task = new ExtraDataTask(info, mTaskListener);
		taskQueue.add(task);
		// Starts the new task only if it is now the head. If another task is running, runFirst
		// does nothing and the new task waits its turn.
		runFirst();
	}
	
	/**
	 * Synchronized and reentrant, so the recursive calls below and the call from onTaskFinished
	 * reuse the same monitor. Example: with queue [A finished, B pending], A is removed and the
	 * recursion starts B. With [A running, B], nothing happens.
	 */
	public synchronized void runFirst() {
		if(taskQueue.size() > 0) {
			ExtraDataTask task = taskQueue.get(0);
			
			// A running head is left alone, which keeps at most one fetch in flight.
			if(task.getStatus() == ExtraDataTask.STATUS_PENDING) {
				task.setStatus(ExtraDataTask.STATUS_RUNNING);
				task.start();
			} else if(task.getStatus() == ExtraDataTask.STATUS_FINISHED){
				taskQueue.remove(0);
				runFirst();
			}
		}
	}
	
	/**
	 * Extends Thread but overrides start without calling Thread's start, so no new thread is
	 * created. The work and its blocking wait run on whichever thread called runFirst.
	 */
	private class ExtraDataTask extends Thread {
		public static final int STATUS_PENDING = 0;
		public static final int STATUS_RUNNING = 1;
		public static final int STATUS_FINISHED = 2;
		
		private ChatInfoHistoryEntity mChatIHE;
		private int status = STATUS_PENDING;
		private TaskFinishListener listener;
		/**
		 * Monitor shared between start, which waits on it, and the result callbacks, which notify
		 * it. mNotified records that a callback has already arrived.
		 */
		private Object mLock = new Object();
		private boolean mNotified = false;
		
		public ExtraDataTask(ChatInfoHistoryEntity data, TaskFinishListener listener) {
			this.mChatIHE = data;
			this.listener = listener;
		}
		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		@Override  
		public void start() {
			logger.d("开始获取消息中额外信息chateType:" + mChatIHE.getChatType() + "-----id:" + mChatIHE.getChatContent());
			
			// Content holds the id used for the lookup, either a route id or a place uid. Without
			// one the task finishes at once so the queue is not held up.
			if(FileUtils.isTextEmpty(mChatIHE.getChatContent())) {
				logger.d("id为空不获取poi或路线信息");
				status = STATUS_FINISHED;
				listener.onTaskFinished();
				return;
			}
			
			// Any chat type other than "25" or "26" skips both branches and falls through to
			// finishing immediately.
			if("25".equals(mChatIHE.getChatType())) {
				GetRouteDetail httpLogic = new GetRouteDetail();
				httpLogic.setReqResultListener(new GetRouteDetail.OnGetRouteDetailListener() {

					@Override
					public void onGetRouteDetailSuccess(
							GetRouteDetailResBodyEntity routeDetailEntity) {
						Gson gson = new Gson();
						logger.d("收到详情数据：" + gson.toJson(routeDetailEntity));
						mChatIHE.setData(gson.toJson(routeDetailEntity));
						Dispatcher dispatcher = Controller.getInstance().getDispathcer();
						// Sent only on success. The failure callback below only releases the wait,
						// so the message keeps its data unchanged.
						dispatcher.dispatchMessage(dispatcher.obtainMessage(1016, mChatIHE));
						synchronized (mLock) {
							mNotified = true;
							mLock.notify();
						}
					}

					@Override
					public void onGetRouteDetailFail(ResponseHead resHead) {
						synchronized (mLock) {
							mNotified = true;
							mLock.notify();
						}
					}
					
				});
				// Started after the listener is set so that every reply reaches it. The wait below
				// then blocks until either callback sets mNotified.
				httpLogic.startGetRouteDetail(mChatIHE.getChatContent());
				synchronized (mLock) {
					try {
						// Blocks until one of the callbacks has set mNotified, so a callback that
						// fires before this wait begins is not missed.
						while (!mNotified) {
							mLock.wait();
						}
					} catch (InterruptedException e) {
						// An interrupt ends the wait early; the task is still marked finished
						// below and the queue moves on.
						e.printStackTrace();
					}
				}
				
			} else if("26".equals(mChatIHE.getChatType())) {
				// Uses the application's shared PoiSearch and replaces its result listener, so any
				// earlier listener on that object stops receiving results.
				PoiSearch mPoiSearch = CXApplication.getInstance().getPoiSearch();
				mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener(){

					@Override
					public void onGetPoiResult(PoiResult poiResult) {
					}

					@Override
					public void onGetPoiDetailResult(final PoiDetailResult result) {
						// Only a non-null result with NO_ERROR goes on to the image lookup. Any
						// other result releases the wait without setting data or dispatching.
						if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
							PicAddressCapture picLogic = new PicAddressCapture();
							// The image request is started before its listener is set.
							picLogic.startGetPicUri(mChatIHE.getChatContent());
							picLogic.setListener(new PicAddressCapture.OnPicAddressCaptureListener() {
								
								@Override
								public void onSuccess(String uid, String imageAddress) {
									Gson gson = new Gson();
									PoiInfoDetailEx detail = new PoiInfoDetailEx(result);
									detail.setImageUrl(imageAddress);
									mChatIHE.setData(gson.toJson(detail));
									Dispatcher dispatcher = Controller.getInstance().getDispathcer();
									dispatcher.dispatchMessage(dispatcher.obtainMessage(1016, mChatIHE));
									logger.d("获取POI数据，获取图片成功，发送消息通知消息模块----------------");
									synchronized (mLock) {
										mNotified = true;
										mLock.notify();
									}
								}
								
								@Override
								public void onFail(String error) {
									// Without an image the detail is still stored and dispatched,
									// just without an image URL.
									PoiInfoDetailEx detail = new PoiInfoDetailEx(result);
									Gson gson = new Gson();
									mChatIHE.setData(gson.toJson(detail));
									Dispatcher dispatcher = Controller.getInstance().getDispathcer();
									dispatcher.dispatchMessage(dispatcher.obtainMessage(1016, mChatIHE));
									logger.d("获取POI数据，获取图片失败，发送消息通知消息模块----------------");
									synchronized (mLock) {
										mNotified = true;
										mLock.notify();
									}
								}
							});
						} else {
							logger.d("获取POI数据失败----------------");
							synchronized (mLock) {
								mNotified = true;
								mLock.notify();
							}
						}
					}
					
				});
				PoiDetailSearchOption detailOption = new PoiDetailSearchOption();
				detailOption.poiUid(mChatIHE.getChatContent());
				mPoiSearch.searchPoiDetail(detailOption);
				synchronized (mLock) {
					try {
						while (!mNotified) {
							mLock.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Marked finished before the listener fires, so the runFirst it triggers removes this
			// task and starts the next.
			status = STATUS_FINISHED;
			
			listener.onTaskFinished();
		}

	}

	interface TaskFinishListener {
		public void onTaskFinished();
	}
}
