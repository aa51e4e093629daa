/*
 * Queries the contacts-sync server for the status of a merge and reports it to a listener. The
 * constructor takes the contact-synchronize Volley queue from RequestQueueFactory. start joins two
 * string resources into the URL, wraps the caller's request in an HttpEntityRequest, and enqueues
 * a JacksonRequest tagged with the class name. Result code "0" hands the decoded status body to
 * the success callback. A nonzero code hands over the whole response head, and a transport error
 * hands over null. cancel removes requests carrying the tag.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.QueryMergeStatusRequest;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.QueryMergeStatusResponse;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class QueryMergeStatus {

    private final String TAG = this.getClass().getSimpleName().toString();
    private RequestQueue mRequestQueue;
    /**
     * Required before start, because both callbacks use it with no null check.
     */
    private OnRespReceiveQueryMergeStatusListener mOnRespReceiveListener;
    private Context mContext;

    public interface OnRespReceiveQueryMergeStatusListener {
        /**
         * Gets the response head for a server-side error, with its code and message, or null when
         * the request never produced a usable reply; implementations must test for null before
         * reading it.
         */
        public void onFailQueryStatus(ResponseHead responseHead);
        public void onSuccessQueryStatus(QueryMergeStatusResponse resp);
    }

    public QueryMergeStatus(Context context){
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_CONTACT_SYNCHRONIZE, 1);
        mContext = context;
    }

    public QueryMergeStatus(Context context, OnRespReceiveQueryMergeStatusListener listener) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_CONTACT_SYNCHRONIZE, 1);
        mContext = context;
        mOnRespReceiveListener = listener;
    }

    public void setReqResultListener(OnRespReceiveQueryMergeStatusListener listener) {
        mOnRespReceiveListener = listener;
    }

    /**
     * 启动查询合并状态请求
     */
    public void start(QueryMergeStatusRequest request) {

        Log.i(TAG,"start...");
        // Base server address followed directly by the merge-status path.
        String uri = mContext.getResources().getString(R.string.url_tsp_local) +
                mContext.getResources().getString(R.string.url_contactsync_query_merge_status);
        Log.i(TAG, "uri..." + uri);
        HttpEntityRequest<QueryMergeStatusRequest> requestEntity = new HttpEntityRequest<QueryMergeStatusRequest>();
        requestEntity.setBody(request);

        Log.d(TAG, requestEntity.toString());
        Request<HttpEntityResponse<QueryMergeStatusResponse>> volleyRequest = new JacksonRequest<HttpEntityResponse<QueryMergeStatusResponse>>(
                Method.POST,
                uri,
                requestEntity,
                new TypeReference<HttpEntityResponse<QueryMergeStatusResponse>>(){},
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<QueryMergeStatusResponse>>() {
                    public void onBaseResponse(HttpEntityResponse<QueryMergeStatusResponse> resp) {

                        Log.d(TAG, resp.toString());
                        // The literal comes first, so a null result code is treated as a failure
                        // rather than throwing.
                        if ("0".equals(resp.getHead().getResCode())) {
                            mOnRespReceiveListener.onSuccessQueryStatus(resp.getBody());
                        } else {
                            mOnRespReceiveListener.onFailQueryStatus(resp.getHead());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse:" + error.toString());
                // Null, not a head, signals a transport or decoding error to the listener.
                mOnRespReceiveListener.onFailQueryStatus(null);
            }
        });

        // Set before add so cancel can match the request.
        volleyRequest.setTag(TAG);
        mRequestQueue.add(volleyRequest);
    }

    /**
     * Cancelled requests deliver neither callback, so the listener is not told of them.
     */
    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }
}
