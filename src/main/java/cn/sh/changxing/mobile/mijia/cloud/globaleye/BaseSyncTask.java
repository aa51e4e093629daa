/*
 * Base for the request tasks that fetch region or camera lists through one NetWorkClient held in a
 * static field and shared by every task instance. Subclasses override search to run a request,
 * record SUCCESS or FAIL through setSyncTaskResultStatus, and keep the rows that getResultList
 * returns.
 */
package cn.sh.changxing.mobile.mijia.cloud.globaleye;

import android.content.Context;

import cn.sh.sis.globaleyes.client.NetWorkClient;

import java.util.List;

public abstract class BaseSyncTask {

	public BaseSyncTask(Context context, SyncTaskType syncTaskType) {
		this.mContext = context;
		this.mSyncTaskType = syncTaskType;
		
		// Each constructor call puts a new NetWorkClient in the static field, replacing the one
		// every other task was using.
		synchronized (this) {
			setClient(new NetWorkClient());
		}
	}

	/**
	 * SUCCESS执行成功，FAIL执行失败
	 *
	 */
	public enum SyncTaskResultStatus {
		SUCCESS, FAIL
	}

	public enum SyncTaskType {
		GET_PROVINCE_TASK, GET_CITY_TASK, GET_GEYE_PLAY_INFO_TASK, GET_GEYE_LIST_TASK, NONE
	}

	/**
	 * 执行请求，并返回源数据
	 * @return E 是一泛型，代表种类
	 */
	public <E> List<E> search(Object... conditions) {
		// The default returns null; the concrete tasks override it.
		return null;
	}

	/**
	 * 返回结果数据
	 * @return E 是一泛型，代表种类
	 */
	public abstract <E> List<E> getResultList();

	public SyncTaskType getTaskType() {
		return mSyncTaskType;
	}

	public SyncTaskResultStatus getResultStatus() {
		return mResultStatus;
	}
	
	void setSyncTaskResultStatus(SyncTaskResultStatus resultStatus) {
		mResultStatus = resultStatus;
	}
	
	public void setClientContext(Context context) {
		setClient(new NetWorkClient());
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public static NetWorkClient getClient() {
		return client;
	}

	public static void setClient(NetWorkClient client) {
		BaseSyncTask.client = client;
	}

	private static NetWorkClient client;
	
	protected Context mContext;
	protected SyncTaskType mSyncTaskType;
	/**
	 * Null until a subclass search records a status.
	 */
	protected SyncTaskResultStatus mResultStatus;
	
}
