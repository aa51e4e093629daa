/*
 * Runs one address-book sync with a cloud service as a started Android Service, with the branch
 * chosen by the "SYNC_TIME" extra ("SYNC_IN_MAP" or "SYNC_OUT_MAP"). A worker thread records the
 * local MD5 and sends a first merge-status query. Each network helper then reports back through
 * this class's listener methods, which choose the next step: a version check, an upload, a
 * 30-second timer that polls merge status, and a download written into the local DB. The steps
 * share static state: mSyncProcess gates new requests, mRate tracks progress and mPreSyncMd5 is
 * the MD5 baseline. The instance flag mLoopCheckMergeStatus tells a merge-status reply whether it
 * came from polling. The ending paths call stopSelf, and onDestroy cancels any running timer.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.AddressBookDownload;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.AddressBookQueryMergeStatus;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.AddressBookUpload;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.AddressBookVersionCheck;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.db.AddressBookUtils;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookCheckMergeVersionRequest;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookCheckMergeVersionResponse;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookDownloadRequest;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookDownloadResponse;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookQueryMergeStatusRequest;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookQueryMergeStatusResponse;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookUploadRequestBody;
import cn.sh.changxing.mobile.mijia.db.entity.FavoriteAddrEntity;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddressBookSynchronizeService extends Service implements AddressBookQueryMergeStatus.OnRespReceiveQueryMergeStatusListener,
        AddressBookVersionCheck.OnRespReceiveCheckVersionListener, AddressBookUpload.OnRespReceiveUploadListener,
        AddressBookDownload.OnRespReceiveDownloadListener {
    private final String TAG = "AddressBookSynchronizeService"; // Log Tag
    /**
     * Progress code read by other classes through the static field: 1 upload started, 2 upload
     * data prepared, 3 upload accepted, 4 download started, 5 download parsing, 6 download
     * finished.
     */
    public static int mRate = 0; // 同步进度
    /**
     * True marks the idle or aborted state; checkMergeStatus and checkVersion send a request only
     * while it is false, so setting it true halts the chain.
     */
    public static boolean mSyncProcess = true; // 同步步骤进度
    private Context mContext; // context
    /**
     * Created only in loopCheckMergeStatus after a successful upload, so it stays null until then;
     * the polling branches cancel it only while mLoopCheckMergeStatus is true, which is set just
     * before the timer is created.
     */
    private Timer mLoopCheckTimer; // 不停的查询合并状态
    /**
     * False for the first query of a run and true while the timer polls; a busy reply ends the run
     * in the first case but only waits for the next tick in the second.
     */
    private boolean mLoopCheckMergeStatus = false;
    AddressBookUtils mAddressBookUtils; // 地图地址簿DB操作
    /**
     * Holds the most recently started task and is replaced each time a new upload or download
     * begins.
     */
    public static UploadTask mUploadTask; // 上传task
    public static DownloadTask mDownloadTask; // 下载task
    /**
     * MD5 of the local address book captured when a run starts; checkMD5Change compares against it
     * and replaces it when it differs, so local edits made during a sync are detected.
     */
    public static String mPreSyncMd5 = "";
    /**
     * Only "SYNC_IN_MAP" and "SYNC_OUT_MAP" are handled; any other value makes the merge-status,
     * version and download callbacks take no branch.
     */
    private String mSyncTime = ""; // 同步时机

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        mAddressBookUtils = new AddressBookUtils(mContext);
        Log.i(TAG, "onCreate...");
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 获取同步的时机
        mSyncTime = intent.getStringExtra("SYNC_TIME");
        Log.i(TAG, "同步开始时机是..." + mSyncTime);

        // The chain runs off the main thread so onStartCommand returns at once; every later step
        // arrives through the listener callbacks.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Log.i(TAG, "ContactsSynchronizeService   onStartCommand...");

                // A previous run leaves this true, so it must be reset before checkMergeStatus,
                // which otherwise sends nothing.
                mSyncProcess = false;

                // 记录为上次同步的状态，前后比较使用
                mPreSyncMd5 = mAddressBookUtils.getMD5String();

                // Marks the upcoming reply as the first, non-polling one.
                mLoopCheckMergeStatus = false;

                // 首先查询一次合并状态
                checkMergeStatus();

                // Every later step is driven by listener callbacks on this instance, and the
                // service stops itself once the sync ends.
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The timer exists only if an upload succeeded, hence the null check.
        if (mLoopCheckTimer != null) {
            mLoopCheckTimer.cancel();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    private void showToast(String message) {
    }

    @Override
    public void onSuccessQueryStatus(AddressBookQueryMergeStatusResponse response) {
        Log.i(TAG, "合并状态检查返回结果成功...");
        String mergeState = response.getMergeState();
        Log.i(TAG, "mergeState..." + mergeState);
        // "1" is treated as idle; any other value, including null, falls to the busy branch.
        if ("1".equals(mergeState)) {
            Log.i(TAG, "合并状态结果空闲...mLoopCheckMergeStatus..." + mLoopCheckMergeStatus);
            mSyncProcess = false;
            // 如果是进入地图时查询合并状态
            if ("SYNC_IN_MAP".equals(mSyncTime)) {
                // A polling reply means the uploaded data has been merged, so the timer stops
                // before anything else is checked.
                if (mLoopCheckMergeStatus) {
                    mLoopCheckMergeStatus = false;
                    mLoopCheckTimer.cancel();

                    // 如果此处循环查询合并状态成功，则比较前后的MD5，如果相等就开始下载，如果不相等就重新开始合并状态查询
                    if (checkMD5Change()) {
                        Log.i(TAG, "MD5比较结果一致，下载...");
                        mDownloadTask = new DownloadTask();
                        mDownloadTask.execute();
                    } else {
                        Log.i(TAG, "MD5比较结果不一致，重新同步...");
                        checkMergeStatus();
                    }
                } else {
                    // 查询版本
                    checkVersion();
                }
            } else if ("SYNC_OUT_MAP".equals(mSyncTime)) { // 如果是离开地图时查询合并状态
                Log.i(TAG, "离开地图时同步..."+"版本查询..");
                // When leaving the map, no MD5 comparison is made and the merged result is
                // downloaded directly.
                if (mLoopCheckMergeStatus) {
                    mLoopCheckMergeStatus = false;
                    mLoopCheckTimer.cancel();
                    Log.i(TAG, "离开地图时同步，下载...");
                    mDownloadTask = new DownloadTask();
                    mDownloadTask.execute();
                } else { // 离开地图时，不循环查询合并状态。直接查询版本

                    // 查询版本
                    checkVersion();
                }
            }
        } else { // 如果合并返回值是忙
            Log.i(TAG, "合并状态结果忙...");
            // While polling, a busy reply just waits for the next timer tick; a busy first query
            // ends the run.
            if (mLoopCheckMergeStatus) { // 当上述逻辑是循环查询合并状态时
                mSyncProcess = false;
            } else { // 当上传逻辑中第一次查询合并状态返回是忙的时候
                mSyncProcess = true;
                showToast(mContext.getString(R.string.addressbook_sync_merge_busy));
                stopSelf();
            }
        }
    }

    @Override
    public void onFailQueryStatus(ResponseHead resHead) {
        Log.i(TAG, "合并状态检查返回结果失败...");
        // Marks the run as stopped so that any timer tick still pending ends the polling through
        // checkMergeStatus.
        mSyncProcess = true;
        String strErr = "";
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mContext, resHead);
        } else {
            strErr = mContext.getString(R.string.contacts_synchronize_cloud_merge_fail);
        }
        showToast(strErr);
        stopSelf();
    }

    /**
     * Sends a query only while mSyncProcess is false. Otherwise, if polling is active, it cancels
     * the timer and stops the service, which is how polling ends after a failure has set
     * mSyncProcess true.
     */
    private void checkMergeStatus() {
        Log.i(TAG, "checkMergeStatus...mSyncProcess:" + mSyncProcess);
        if (!mSyncProcess) {
            // 查询合并状态
            AddressBookQueryMergeStatus queryStatus = new AddressBookQueryMergeStatus(mContext);
            queryStatus.setReqResultListener(AddressBookSynchronizeService.this);
            AddressBookQueryMergeStatusRequest request = new AddressBookQueryMergeStatusRequest();
            // 地址簿同步
            request.setSyncType("2");
            queryStatus.start(request);
        } else {
            if (mLoopCheckMergeStatus) {
                mLoopCheckMergeStatus = false;
                mLoopCheckTimer.cancel();
                stopSelf();
            }
        }
    }

    @Override
    public void onSuccessCheckVersion(AddressBookCheckMergeVersionResponse response) {
        Log.i(TAG, "版本检查结果返回成功...");
        mSyncProcess = false;
        String verStatus = response.getVerStatus();
        Log.i(TAG, "verStatus..." + verStatus);
        // Only "2" means the versions differ; any other value is handled as a match, and the run
        // ends idle.
        if ("2".equals(verStatus)) { // 版本检查结果不一致
            Log.i(TAG, "版本检查结果不一致...");
            // 如果是进入地图时的验证版本号
            if ("SYNC_IN_MAP".equals(mSyncTime)) {
                // 查询地址簿
                List<FavoriteAddrEntity> list = mAddressBookUtils.getAddressBookList();
                // 如果地址簿里头有数据 或者快照签名不为空，进行上传
                if ((list != null && list.size() != 0) || !TextUtils.isEmpty(mAddressBookUtils.getSnapshot())) {
                    Log.i(TAG, "本地地址薄不为空,或者签名不为空...上传...");
                    mSyncProcess = false;
                    mUploadTask = new UploadTask();
                    mUploadTask.execute();
                } else {
                    Log.i(TAG, "本地地址薄为空,并且快照签名为空,准备下载...");
                    mSyncProcess = false;
                    mDownloadTask = new DownloadTask();
                    mDownloadTask.execute();
                }
            } else if ("SYNC_OUT_MAP".equals(mSyncTime)) {
                // 离开地图时，直接将本地的数据上传给云端，不需要在验证判断
                Log.i(TAG, "离开地图时同步..."+"上传...");
                // When leaving the map, local data is uploaded without the emptiness check.
                mSyncProcess = false;
                mUploadTask = new UploadTask();
                mUploadTask.execute();
            }
        } else { // 版本检查结果一致
            Log.i(TAG, "版本检查结果一致...");
            // 待机状态
            mSyncProcess = true;
            showToast(getResources().getString(R.string.addressbook_sync_version_status_match));
            stopSelf();
        }
    }

    @Override
    public void onFailCheckVersion(ResponseHead resHead) {
        Log.i(TAG, "版本检查结果返回失败...");
        String strErr = "";
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mContext, resHead);
        } else {
            strErr = mContext.getString(R.string.addressbook_sync_version_check_fail);
        }
        showToast(strErr);
        stopSelf();
    }

    /**
     * 版本查询
     */
    private void checkVersion() {
        Log.i(TAG, "checkVersion...mSyncProcess:" + mSyncProcess);
        if (!mSyncProcess) {
            // 进行版本查询
            AddressBookVersionCheck checkVersion = new AddressBookVersionCheck(mContext);
            checkVersion.setReqResultListener(AddressBookSynchronizeService.this);
            AddressBookCheckMergeVersionRequest request = new AddressBookCheckMergeVersionRequest();
            request.setSyncType("2");
            // Sends the current local MD5 so the server can compare it against its version.
            String strMd5 = mAddressBookUtils.getMD5String();
            request.setMd5(strMd5);
            checkVersion.start(request);
        }
    }

    /**
     * Returns true when the current MD5 equals the baseline. On a mismatch it stores the new value
     * and returns false; for example, with baseline "A" and current "B" it returns false and
     * stores "B", and a later call that still sees "B" returns true.
     */
    private boolean checkMD5Change() {
        String strMd5 = mAddressBookUtils.getMD5String();
        Log.i(TAG, "checkMD5Change..." + mPreSyncMd5.equals(strMd5));
        if (mPreSyncMd5.equals(strMd5)) {
            return true;
        } else {
            mPreSyncMd5 = strMd5;
            return false;
        }
    }

    @Override
    public void onSuccessUpload(String result) {
        Log.i(TAG, "通讯录上传成功...");
        mSyncProcess = false;
        // 启动循环检测合并状态
        mLoopCheckMergeStatus = true;
        loopCheckMergeStatus();
        mRate = 3; // 上传结束
    }

    @Override
    public void onFailUpload(ResponseHead resHead) {
        Log.i(TAG, "通讯录上传失败...");
        mSyncProcess = true;
        String strErr = "";
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mContext, resHead);
        } else {
            strErr = mContext.getString(R.string.contacts_synchronize_cloud_upload_fail);
        }
        showToast(strErr);
        stopSelf();
    }

    /**
     * 启动定时器，定时检测合并状态
     */
    private void loopCheckMergeStatus() {
        Log.i(TAG, "loopCheckMergeStatus...");
        mLoopCheckTimer = new Timer();
        // 1秒后启动查询合并状态,每三十秒检测一次
        mLoopCheckTimer.schedule(new CheckMergeStatusTask(), 1000, 30 * 1000);
    }

    @Override
    public void onSuccessDownload(AddressBookDownloadResponse response) {
        Log.i(TAG, "通讯录下载成功...");
        mSyncProcess = false;
        // Stays an empty list when response is null; otherwise it takes whatever list the response
        // holds, which may itself be null.
        List<FavoriteAddrEntity> list = new ArrayList<FavoriteAddrEntity>();
        if (response != null) {
            Log.i(TAG, "下载成功，把快照签名保存到DB..." + response.getSnapshot());
            // The snapshot is saved before the MD5 check, so it is stored even when the in-map
            // branch goes on to restart the merge query.
            mAddressBookUtils.putSnapshotToDB(response.getSnapshot());
            list = response.getAddressBookList();
            Log.i(TAG,
                    "下载成功，下载的地址薄数据的件数：" + (response.getAddressBookList() == null ? "null": response.getAddressBookList().size()));
        }

        // 如果是进入地图时的下载成功
        if ("SYNC_IN_MAP".equals(mSyncTime)) {
            // 进行前后MD5的比较
            if (checkMD5Change()) { // 前后MD5一致,进行地址簿插入
                Log.i(TAG, "进入地图时 下载成功，前后MD5一致，开始进行插入或更新...");
                mAddressBookUtils.updateAddressBookList(list);
                mSyncProcess = true; // 同步完成，待机状态
                stopSelf();
            } else { // 前后MD5不一致
                Log.i(TAG, "进入地图时 下载成功，前后MD5不一致，重新开始合并状态查询...");
                checkMergeStatus();
                mSyncProcess = false; // 同步还未完成
            }
        } else if ("SYNC_OUT_MAP".equals(mSyncTime)) {
            Log.i(TAG, "离开地图时 下载成功，开始进行插入或更新...");
            mAddressBookUtils.updateAddressBookList(list);
            mSyncProcess = true; // 同步完成，待机状态
            stopSelf();
        }

    }

    @Override
    public void onFailDownload(ResponseHead resHead) {
        Log.i(TAG, "通讯录下载失败...");
        mSyncProcess = true;
        String strErr = "";
        if (resHead != null) {
            strErr = ErrorMessageUtil.getErrorMsg(mContext, resHead);
        } else {
            strErr = mContext.getString(R.string.addressbook_sync_download_fail);
        }
        showToast(strErr);
        stopSelf();
    }

    /**
     * 循环检测合并状态
     * 
     */
    private class CheckMergeStatusTask extends TimerTask {

        @Override
        public void run() {
            Log.i(TAG, "CheckMergeStatusTask...合并状态查询");
            // Runs on the Timer's own thread, so the shared fields are also changed from this
            // thread as well as from the callback threads.
            checkMergeStatus();
        }
    }

    /**
     * 上传task
     */
    public class UploadTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * 任务启动，设置同步状态和进度
         */
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "UploadTask onPreExecute...");
            // Runs on the main thread before doInBackground and sets progress to 1.
            mSyncProcess = false;
            mRate = 1; // 开始上传
            super.onPreExecute();
        };

        /**
         * 主要是放生耗时操作,后台任务执行的时间比较长，这个需要开启另一个线程来进行操作。
         * 
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Log.i(TAG, "UploadTask doInBackground...");
                mSyncProcess = false;
                mRate = 2; // 数据准备正常结束
                // 进行通讯录上传
                AddressBookUpload upload = new AddressBookUpload(mContext);
                upload.setReqResultListener(AddressBookSynchronizeService.this);
                AddressBookUploadRequestBody request = null;
                request = mAddressBookUtils.getUploadRequestBody();
                // The result of the upload reaches onSuccessUpload or onFailUpload, not this
                // method's return value.
                upload.start(request);
                // If the task was cancelled by the time start returns, the request is cancelled
                // and the run is marked idle.
                if (isCancelled()) {
                    Log.i(TAG, "UploadTask doInBackground...cancel...");
                    mSyncProcess = true;
                    upload.cancel();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * 后台任务执行完毕后被调用
         * 
         * 
         * @param result
         *            任务执行结果
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task marks the run idle and skips the result handling.
            if (isCancelled()) {
                Log.i(TAG, "onPostExecute...cancel...");
                mSyncProcess = true;
            } else {
                if (result) {
                    Log.i(TAG, "上传地址薄正常结束...");
                    mSyncProcess = false;
                } else {
                    Log.i(TAG, "上传出错...");
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * 下载task
     */
    public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * 任务启动，设置同步状态和进度
         */
        @Override
        protected void onPreExecute() {
            Log.i("DownloadTask", "onPreExecute...");
            mSyncProcess = false;
            mRate = 4; // 开始下载
            super.onPreExecute();
        };

        /**
         * 主要是放生耗时操作,后台任务执行的时间比较长，这个需要开启另一个线程来进行操作。
         * 
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Log.i("DownloadTask", "doInBackground...");
                mSyncProcess = false;
                mRate = 5; // 开始下载数据的解析
                // 进行通讯录下载
                AddressBookDownload download = new AddressBookDownload(mContext);
                download.setReqResultListener(AddressBookSynchronizeService.this);
                AddressBookDownloadRequest request = new AddressBookDownloadRequest();
                request.setCoordinateFormat("1");
                // As with the upload, the outcome arrives through onSuccessDownload or
                // onFailDownload.
                download.start(request);
                if (isCancelled()) {
                    Log.i(TAG, "DownloadTask doInBackground...cancel...");
                    mSyncProcess = true;
                    download.cancel();
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        /**
         * 后台任务执行完毕后被调用
         * 
         * 
         * @param result
         *            任务执行结果
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (isCancelled()) {
                Log.i(TAG, "DownloadTask onPostExecute...cancel...");
                mSyncProcess = true;
            } else {
                if (result) {
                    Log.i("DownloadTask", "下载成功...");
                    mSyncProcess = false;
                    // Progress reaches 6 here only when doInBackground finished without an
                    // exception.
                    mRate = 6; // 下载成功
                } else {
                    Log.i("DownloadTask", "下载出错...");
                }
                super.onPostExecute(result);
            }
        }
    }
}
