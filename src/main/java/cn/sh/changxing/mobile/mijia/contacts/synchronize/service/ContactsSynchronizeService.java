/*
 * Runs one contact sync round as a chain of asynchronous server calls, each started from the
 * previous call's callback. The service receives these callbacks by implementing all three
 * listener interfaces. A start command queries the server's merge state; if it is free and the
 * phone has contacts, UploadTask sends the local list. A successful upload triggers a download of
 * the merged list, which is written back into the address book along with its snapshot. Progress
 * goes out as BT_UPLOAD_STATUS broadcasts, and each failure goes out as a BT_UPLOAD_FAIL broadcast
 * with a message.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.DownloadContacts;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.QueryMergeStatus;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.UploadContacts;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.db.ContactUtils;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.Contact;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.ContactUploadConstant;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.ContactsUploadRequestBody;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.QueryMergeStatusRequest;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.QueryMergeStatusResponse;
import cn.sh.changxing.mobile.mijia.utils.ErrorMessageUtil;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.util.List;

/**
 * 通讯录上传Service
 */
public class ContactsSynchronizeService extends Service implements
        QueryMergeStatus.OnRespReceiveQueryMergeStatusListener,
        UploadContacts.OnRespReceiveUploadListener, DownloadContacts.OnRespReceiveDownloadListener {

    ContactUtils mContactUtils;
    private Context mContext;
    /**
     * These statics are shared with other code that reads progress; mRate goes 1 then 2 then 3,
     * and mIsFinish stays false until the merged list is downloaded.
     */
    public static UploadTask mUploadTask;
    /* 通讯录上传进度 1.准备上传 2.正在上传 3.上传完成 */
    public static int mRate = 0;
    /* 是否完成通讯录上传 */
    public static boolean mIsFinish = true;
    /* 通讯录总数 */
    private int mUploadCount = 0;

    private final String TAG = "ContactsSynchronizeService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        mContactUtils = new ContactUtils(mContext);
        mUploadCount = 0;
        Log.i(TAG, "ContactsSynchronizeService   onCreate...");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

    	// The merge-state query is started on a new thread, and stopSelf is requested as soon as
    	// the query is enqueued, without waiting for any callback.
    	new Thread(new Runnable() {

			@Override
			public void run() {
				 Log.i(TAG, "ContactsSynchronizeService   onStartCommand...");
				 QueryMergeStatus qms=new QueryMergeStatus(mContext);
				 qms.setReqResultListener(ContactsSynchronizeService.this);
				 QueryMergeStatusRequest request=new QueryMergeStatusRequest();
				 request.setSyncType(ContactUploadConstant.SYNCTYPE_CONTACT);
				 qms.start(request);
				 stopSelf();
			}
		}).start();
       
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the first two progress steps and starts the upload. Its Boolean result only says
     * whether building and enqueueing the request threw, not whether the server accepted it.
     */
    public class UploadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "UploadTask onPreExecute...");
            // onPreExecute runs on the main thread before doInBackground, so the step-1 broadcast
            // always goes out first and resets the count left from any earlier round.
            mRate = 1;
            mIsFinish = false;
            mUploadCount = 0;
            sendUploadBroadCast();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                Log.i(TAG, "UploadTask doInBackground...");
                mRate = 2;
                mIsFinish = false;
                sendUploadBroadCast();

                UploadContacts uploadContacts = new UploadContacts(mContext);
                uploadContacts.setReqResultListener(ContactsSynchronizeService.this);
                ContactsUploadRequestBody requestBody = mContactUtils.getUploadRequestBody();
                // The total is set only after the step-2 broadcast. With 50 contacts, the
                // broadcasts carry rateStatus, isFinish and finishCount as (1, false, 0), (2,
                // false, 0) and, after a successful download, (3, true, 50).
                mUploadCount = requestBody.getContactList().size();
                // start returns once the request is queued, so the cancel check below only sees a
                // cancel issued by then; the result arrives later through onSuccessUpload or
                // onFailUpload.
                uploadContacts.start(requestBody);

                if (isCancelled()) {
                    Log.i(TAG, "doInBackground...cancel...");
                    uploadContacts.cancel();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (isCancelled()) {
                Log.i(TAG, "onPostExecute...cancel...");

                return;
            }

            if (result) {
                Log.i(TAG, "上传通讯录正常结束...");
            } else {
                Log.i(TAG, "上传出错...");
            }

            super.onPostExecute(result);

        }

    }

    /**
     * 发送上传通讯录通知广播
     */
    private void sendUploadBroadCast() {
        // Reads the static progress fields and the current count at send time, so each broadcast
        // reflects whatever step last set them.
        Intent sendIntent = new Intent(ContactUploadConstant.BT_UPLOAD_STATUS);
        sendIntent.putExtra("rateStatus", mRate);
        sendIntent.putExtra("isFinish", mIsFinish);
        sendIntent.putExtra("finishCount", mUploadCount);
        mContext.sendBroadcast(sendIntent);
    }

    /**
     * 发送上传通讯录失败广播
     * 
     * @param failInfo
     */
    private void sendFailBroadCast(String failInfo) {
        Intent sendIntent = new Intent(ContactUploadConstant.BT_UPLOAD_FAIL);
        sendIntent.putExtra("failInfo", failInfo);
        mContext.sendBroadcast(sendIntent);
    }

    @Override
    public void onSuccessQueryStatus(QueryMergeStatusResponse response) {
        Log.i(TAG, "合并状态检查返回结果成功...");
        String mergeStatus = response.getMergeState();
        Log.i(TAG, "mergeState..." + mergeStatus);

        // Only MERGE_STATUS_FREE ("1") proceeds; "2", null or any other value gets the busy
        // message.
        if (ContactUploadConstant.MERGE_STATUS_FREE.equals(mergeStatus)) {
            Log.i(TAG, "合并状态结果空闲...检查通讯录是否为空...");
            // Reads the address book here only to check that it is not empty; UploadTask reads it
            // again when it builds the request body.
            List<Contact> list = mContactUtils.getAllContacts();
            if (list == null || list.size() == 0) {
                Log.i(TAG, "本地通讯录记录为空...");
                String info = mContext
                        .getString(R.string.contacts_synchronize_cloud_data_null);
                sendFailBroadCast(info);
                return;
            }
            Log.i(TAG, "本地通讯录记录不为空,准备上传...");
            // The task is stored in the public static mUploadTask, where other code can reach it;
            // each new round replaces the earlier reference.
            mUploadTask = new UploadTask();
            mUploadTask.execute();
        } else {
            Log.i(TAG, "合并状态结果忙...");
            String info = mContext.getString(R.string.contacts_synchronize_cloud_merge_busy);
            sendFailBroadCast(info);
        }
    }

    @Override
    public void onFailQueryStatus(ResponseHead head) {
        Log.i(TAG, "合并状态检查返回结果失败...");
        String temp = "";
        // A response head is turned into its error text by ErrorMessageUtil; without one, the
        // generic merge-failure string is sent.
        if (head != null) {
            temp = ErrorMessageUtil.getErrorMsg(mContext, head);
        } else {
            temp = mContext.getString(R.string.contacts_synchronize_cloud_merge_fail);
        }
        sendFailBroadCast(temp);
    }

    @Override
    public void onSuccessUpload(String result) {
        Log.i(TAG, "通讯录上传成功...下载合并后的通讯录...");
        // Each successful upload starts a new DownloadContacts with this service as its listener.
        new DownloadContacts(mContext, this).start();
    }

    @Override
    public void onSuccessDownload(ContactsUploadRequestBody response) {
        Log.i(TAG, "合并后的通讯录下载成功...");
        // With a null response or list, the address book and snapshot are left as they were, but
        // the finished state below is still set and broadcast.
        if (response != null && response.getContactList() != null) {
            mContactUtils.updateContacts(response.getContactList());
            // The snapshot is saved after the address book is rewritten, so the next upload
            // carries the snapshot that came with this merged list.
            mContactUtils.putSnapshotToDB(response.getSnapshot());
        }
        // Only a successful upload and download set the finished state; failures send
        // BT_UPLOAD_FAIL and leave mIsFinish false.
        mRate = 3;
        mIsFinish = true;
        sendUploadBroadCast();
    }

    @Override
    public void onFailDownload(String resMessage) {
        Log.i(TAG, "合并后的通讯录下载失败..." + resMessage);
        // resMessage is only logged; the broadcast always uses the fixed download-failure string.
        sendFailBroadCast(mContext.getString(R.string.addressbook_sync_download_fail));
    }

    @Override
    public void onFailUpload(ResponseHead resHead) {
        Log.i(TAG, "通讯录上传失败...");
        String temp = "";
        // UploadContacts passes null when the request failed without a server response; a non-null
        // head holds a server error code, which ErrorMessageUtil turns into text.
        if (resHead != null) {
            temp = ErrorMessageUtil.getErrorMsg(mContext, resHead);
        } else {
            temp = mContext.getString(R.string.contacts_synchronize_cloud_upload_fail);
        }
        sendFailBroadCast(temp);
    }

}
