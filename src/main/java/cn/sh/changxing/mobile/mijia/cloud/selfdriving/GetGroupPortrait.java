/*
 * Downloads a group's portrait as raw bytes and reports whether any bytes came back. Unlike the
 * JSON requests beside it, it takes its Context from the constructor, draws a login-type queue and
 * sends a file request built from the group request entity. A non-empty byte array goes to
 * onDownLoadFileSuccess. A null or zero-length reply and a Volley error both go to
 * onDownLoadFileFail with no argument, so the listener cannot tell them apart. Response caching is
 * switched off, and cancel drops pending downloads by the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.selfdriving;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.DownloadFriendPortrait;
import cn.sh.changxing.mobile.mijia.cloud.selfdriving.entity.GetFroupPortraitReq;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonFileRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 方法：获取群头像
 */
public class GetGroupPortrait extends BaseLogic {

    /**
     * Log lines from this class are written under DownloadFriendPortrait's simple name.
     */
    private static MyLogger logger = MyLogger.getLogger(DownloadFriendPortrait.class
            .getSimpleName());
    private RequestQueue mRequestQueue;
    private Context mContext;
    private OnDownLoadFileListener mOnDownLoadFileListenerr;

    /**
     * The queue is looked up once, with the login queue type, and every download from this
     * instance goes to it. The stored context is used later for resources and headers.
     */
    public GetGroupPortrait(Context context) {
        mRequestQueue = RequestQueueFactory.getInstance(
                context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);
        this.mContext = context;
    }

    public void setReqResultListener(OnDownLoadFileListener listener) {
        this.mOnDownLoadFileListenerr = listener;
    }

    /**
     * reqEntity is final because the anonymous listener reads its group id for log lines.
     */
    public void startDownLoadFile(final GetFroupPortraitReq reqEntity) {

        // The URL is the base address resource followed by the group-portrait path resource.
        String url = new StringBuilder(mContext.getResources().getString(
                R.string.url_tsp_local)).append(
                mContext.getResources().getString(
                        R.string.url_down_group_portrait)).toString();

        HttpEntityRequest<GetFroupPortraitReq> requestEntity = new HttpEntityRequest<GetFroupPortraitReq>();
        requestEntity.setBody(reqEntity);

        logger.d("获取群头像请求：" + requestEntity.toString());

        JacksonFileRequest jacksonRequest = new JacksonFileRequest(
                url,
                requestEntity,
                HttpUtils.getCommHttpHeader(mContext),
                new com.android.volley.Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(byte[] data) {
                        logger.d(new StringBuilder(
                                String.valueOf(reqEntity.getGroupId()))
                                .append("   获取群头像应答：").append(data).toString());

                        // Both null and empty replies count as failure. For example, a 0-byte
                        // array is logged as "no update needed" and then reported through
                        // onDownLoadFileFail.
                        if (data != null && data.length > 0) {
                            mOnDownLoadFileListenerr.onDownLoadFileSuccess(data);
                        } else {
                            logger.d(new StringBuilder(
                                    String.valueOf(reqEntity.getGroupId()))
                                    .append("   获取群头像不需要更新").toString());
                            mOnDownLoadFileListenerr.onDownLoadFileFail();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(getClass().getSimpleName(), "onErrorResponse:"
                                + error.toString());
                        // Errors reach the same no-argument failure callback as an empty reply, so
                        // no error detail is passed on.
                        mOnDownLoadFileListenerr.onDownLoadFileFail();
                    }
                });
        // Volley neither stores this response nor serves it from its cache, so each call reaches
        // the network.
        jacksonRequest.setShouldCache(false);
        // The tag is the class name shared by all instances, and it is what cancel uses to remove
        // pending downloads.
        jacksonRequest.setTag(this.getClass().getSimpleName().toString());
        mRequestQueue.add(jacksonRequest);
    }

    /**
     * onDownLoadFileSuccess gets at least one byte. onDownLoadFileFail covers the empty, null and
     * error cases alike.
     */
    public interface OnDownLoadFileListener {
        void onDownLoadFileSuccess(byte[] data);

        void onDownLoadFileFail();
    }

    @Override
    public void cancel() {
        mRequestQueue.cancelAll(getClass().getSimpleName().toString());
    }
}
