/*
 * Sends the local contact list to the server as a JSON POST on a Volley request queue and reports
 * the result to one OnRespReceiveUploadListener. start wraps the body in an HttpEntityRequest,
 * enqueues it and returns at once. Later, a head code of "0" reaches onSuccessUpload, any other
 * code reaches onFailUpload with the head, and a transport error reaches onFailUpload with null.
 * The listener must be set before start, and cancel drops queued requests by their tag.
 */
package cn.sh.changxing.mobile.mijia.contacts.synchronize;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.contacts.synchronize.entity.ContactsUploadRequestBody;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 通讯录上传Tsp工具类
 */
public class UploadContacts {

    /**
     * Doubles as the request tag, which is how cancel finds the requests that start queued.
     */
    private final String TAG = getClass().getSimpleName().toString();

    public interface OnRespReceiveUploadListener {
        public void onSuccessUpload(String result);

        public void onFailUpload(ResponseHead resHead);
    }

    /**
     * uploadContact结果监听器
     */
    private OnRespReceiveUploadListener mOnRespReceiveListener;
    /**
     * 队列
     */
    private RequestQueue mRequestQueue;
    private Context mContext;

    /**
     * Leaves the listener unset, so setReqResultListener must be called before start; both
     * response callbacks call the listener without a null check.
     */
    public UploadContacts(Context context) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_CONTACT_SYNCHRONIZE, 1);
        mContext = context;
    }

    public UploadContacts(Context context, OnRespReceiveUploadListener onRespReceiveListener) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_CONTACT_SYNCHRONIZE, 1);
        mContext = context;
        mOnRespReceiveListener = onRespReceiveListener;
    }

    public void setReqResultListener(OnRespReceiveUploadListener onRespReceiveListener) {
        mOnRespReceiveListener = onRespReceiveListener;
    }

    public void start(ContactsUploadRequestBody requestBody) {
        Log.i(TAG, "start...");
        // The endpoint is the base address resource followed directly by the upload path resource,
        // with no separator added between them.
        String uri=new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local)).append(mContext.getResources().getString(R.string.url_contactsync_upload_contacts)).toString();
        Log.i(TAG, "uri..."+uri);
        
        HttpEntityRequest<ContactsUploadRequestBody> httpRequest = new HttpEntityRequest<ContactsUploadRequestBody>();
        httpRequest.setBody(requestBody);
        Log.d(TAG,httpRequest.toString());
        JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
                Method.POST, uri, httpRequest,
                new TypeReference<HttpEntityResponse<EmptyBody>>() {
                }, HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {
                    @Override
                    public void onBaseResponse(HttpEntityResponse<EmptyBody> response) {
                        Log.d(TAG,response.toString());
                        // Only the exact string "0" counts as success, so onSuccessUpload always
                        // receives "0".
                        if ("0".equals(response.getHead().getResCode())) {
                            mOnRespReceiveListener.onSuccessUpload(response.getHead().getResCode());
                        } else {
                            mOnRespReceiveListener.onFailUpload(response.getHead());
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        Log.d(TAG, "onErrorResponse:" + e.toString());
                        // A null head tells the listener that no server response head exists, so
                        // it can fall back to a generic message.
                        mOnRespReceiveListener.onFailUpload(null);
                    }
                });
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);
    }

    public void cancel() {
        // Cancels every request on this queue whose tag is this class's simple name, not only the
        // one from the latest start call.
        mRequestQueue.cancelAll(TAG);
    }
}
