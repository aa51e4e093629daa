/*
 * Downloads the user's head picture from the server on a timer and replaces the locally saved
 * copy. startGetImageTimer schedules a task that asks UploadImage to fetch from a URL built from
 * two string resources, and UploadImage reports back through the listener methods here. Success
 * deletes the old file, saves the bitmap, reports true and stops the timer. Each failure stops the
 * timer and starts a fresh one until three failures, then reports false and resets the count.
 */
package cn.sh.changxing.mobile.mijia.logic.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.login.UploadImage;
import cn.sh.changxing.mobile.mijia.preference.adapter.LoginDataAdapter;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import java.util.Timer;
import java.util.TimerTask;

public class GetHeadPicTask implements UploadImage.OnUploadImageListener {
    private UploadImage mUploadImage;

    /**
     * The first request fires 1000 ms after scheduling. The timer would repeat every 30000 ms, but
     * each callback stops it, so a repeat happens only when no callback arrives in time.
     */
    private static final int GET_IMAGE_START_EXEC_TIME_PERIOD = 1000;

    private static final int GET_IMAGE_NEXT_EXEC_TIME_PERIOD = 30000;

    private Timer mGetImageTimer = null;

    private TimerTask mGetImageTask = null;

    /** 获取图片重试次数 */
    private int mRetryCount;

    private Context mContext;

    private String GET_IMAGE_URL;

    private final String TAG = getClass().getSimpleName();

    private OnGetImageListener mOnGetImageListener;

    private LoginDataAdapter mLoginDataAdapter;

    public GetHeadPicTask(Context ct) {
        this.mContext = ct;
        initObject();
    }

    /**
     * Called by the constructor. Calling it again replaces the UploadImage and resets the retry
     * count.
     */
    public void initObject() {
        GET_IMAGE_URL = mContext.getResources()
                .getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_downheadpic);
        mLoginDataAdapter = new LoginDataAdapter(mContext);
        mUploadImage = new UploadImage();
        mUploadImage.setReqResultListener(this);
        mRetryCount = 0;
    }

    public void setReqResultListener(OnGetImageListener onGetImageListener) {
        this.mOnGetImageListener = onGetImageListener;
    }

    /**
     * The upload callbacks belong to the UploadImage listener contract and are ignored here.
     */
    @Override
    public void onUploadImageSuccess() {
    }

    @Override
    public void onUploadImageFail(ResponseHead resHead) {
    }

    @Override
    public void onGetImageSuccess(Bitmap bitmap) {
        // 删除原先保存的头像
        ImageFileLogic
                .deleteFile(new LoginDataAdapter(CXApplication.getInstance()
                        .getBaseContext()).getHeadFilePath());
        // 保存头像信息
        ImageFileLogic.saveBitmap(bitmap, new LoginDataAdapter(CXApplication
                .getInstance().getBaseContext()).getHeadFilePath());
        // 回调
        if (mOnGetImageListener != null) {
            mOnGetImageListener.getImageStatus(true);
        }
        // The timer is stopped after the callback. A listener that calls startGetImageTimer from
        // getImageStatus would therefore have its new timer cancelled here.
        stopTimer();
        Log.i(TAG, "--------------Get Head Pic Image OK-------------");
    }

    @Override
    public void onGetImageFail() {
        retryGetImage();
    }

    private void retryGetImage() {
        stopTimer();
        // Trace: the first failure makes the count 1 and restarts, the second makes it 2 and
        // restarts, and the third makes it 3, so false is reported after three failed requests and
        // the count returns to 0.
        mRetryCount++;
        // 失败不足三次时重新启动定时器
        if (mRetryCount < 3) {
            startGetImageTimer();
        } else {
            mRetryCount = 0;
            if (mOnGetImageListener != null) {
                mOnGetImageListener.getImageStatus(false);
            }
            Log.i(TAG, "--------------Get  Head Pic Image fail-------------");
        }
    }

    /**
     * 启动下载照片的定时器
     */
    public void startGetImageTimer() {
        // Only the timer held in mGetImageTimer can be cancelled later, so stop any running timer
        // before calling this.
        mGetImageTimer = new Timer();
        mGetImageTask = new GetImageTimerTask();
        mGetImageTimer.schedule(mGetImageTask, GET_IMAGE_START_EXEC_TIME_PERIOD, GET_IMAGE_NEXT_EXEC_TIME_PERIOD);
    }

    public void stopTimer() {
        // A cancelled Timer cannot be scheduled again, which is why startGetImageTimer always
        // builds a new one.
        if (mGetImageTimer != null) {
            mGetImageTimer.cancel();
            mGetImageTimer = null;
            mGetImageTask = null;
        }
    }

    /**
     * 定时获取服务器上头像的任务
     */
    private class GetImageTimerTask extends TimerTask {

        @Override
        public void run() {
            // This runs on the Timer's own background thread, not the UI thread.
            mUploadImage.startGetImage(GET_IMAGE_URL);
        }
    }

    /**
     * Receives true once the picture is saved, or false after three failed attempts in a row.
     */
    public interface OnGetImageListener {
        void getImageStatus(boolean status);
    }
}
