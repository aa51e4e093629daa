/*
 * Asks the contacts-sync server to check a merge version and hands the decoded result to a
 * listener. The constructor fetches the contact-synchronize Volley queue from RequestQueueFactory.
 * start concatenates two string resources into the URL, wraps the request in an HttpEntityRequest,
 * and enqueues a JacksonRequest tagged with the class name. Result code "0" delivers the response
 * body to the success callback. Any other code passes the server's message to the failure
 * callback, and a transport error passes the error's text. cancel removes requests with that tag.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.CheckMergeVersionRequest;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.CheckMergeVersionResponse;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class CheckMergeVersion {

    private final String TAG = this.getClass().getSimpleName().toString();
    private RequestQueue mRequestQueue;
    /**
     * Both callbacks call this without a null check, so a listener must be set before start,
     * either through the two-argument constructor or through setReqResultListener.
     */
    private OnRespReceiveCheckVersionListener mOnRespReceiveListener;
    private Context mContext;

    public interface OnRespReceiveCheckVersionListener {
        /**
         * Receives either the server's result message or, for a transport failure, the
         * VolleyError's string form, so the text has no fixed format.
         */
        public void onFailCheckVersion(String ResMessage);
        public void onSuccessCheckVersion(CheckMergeVersionResponse resp);
    }

    public CheckMergeVersion(Context context){
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_CONTACT_SYNCHRONIZE, 1);
        mContext = context;
    }

    public CheckMergeVersion(Context context, OnRespReceiveCheckVersionListener listener) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_CONTACT_SYNCHRONIZE, 1);
        mContext = context;
        mOnRespReceiveListener = listener;
    }

    public void setReqResultListener(OnRespReceiveCheckVersionListener listener) {
        mOnRespReceiveListener = listener;
    }

    /**
     * 启动检查合并版本请求
     */
    public void start(CheckMergeVersionRequest request) {

        Log.i(TAG,"start...");
        // Base server address plus the merge-version check path, joined directly.
        String uri = mContext.getResources().getString(R.string.url_tsp_local) +
                mContext.getResources().getString(R.string.url_contactsync_check_merge_version);
        Log.i(TAG, "uri..." + uri);
        HttpEntityRequest<CheckMergeVersionRequest> requestEntity = new HttpEntityRequest<CheckMergeVersionRequest>();
        requestEntity.setBody(request);

        Log.d(TAG, requestEntity.toString());
        Request<HttpEntityResponse<CheckMergeVersionResponse>> volleyRequest = new JacksonRequest<HttpEntityResponse<CheckMergeVersionResponse>>(
                Method.POST,
                uri,
                requestEntity,
                new TypeReference<HttpEntityResponse<CheckMergeVersionResponse>>(){},
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<CheckMergeVersionResponse>>() {
                    public void onBaseResponse(HttpEntityResponse<CheckMergeVersionResponse> resp) {

                        Log.d(TAG, resp.toString());
                        // The literal comes first, so a missing result code falls to the failure
                        // branch instead of throwing.
                        if ("0".equals(resp.getHead().getResCode())) {
                            mOnRespReceiveListener.onSuccessCheckVersion(resp.getBody());
                        } else {
                            mOnRespReceiveListener.onFailCheckVersion(resp.getHead().getResMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse:" + error.toString());
                // The error's text is passed where a server message would otherwise go.
                mOnRespReceiveListener.onFailCheckVersion(error.toString());
            }
        });

        // The tag must be set before add so cancel can match the request while it is queued or
        // running.
        volleyRequest.setTag(TAG);
        mRequestQueue.add(volleyRequest);
    }

    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }
}
