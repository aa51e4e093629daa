/*
 * Downloads contacts from the contacts-sync server and hands them to a listener. Construction
 * takes the contact-synchronize Volley queue from RequestQueueFactory. start posts an
 * HttpEntityRequest with no body set to a URL built from two string resources, and decodes the
 * reply as a head plus a ContactsUploadRequestBody, the same body type used for uploading. Result
 * code "0" passes the body to the success callback; otherwise the failure callback gets the server
 * message or the Volley error text. cancel drops requests tagged with the class name.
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

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class DownloadContacts {

    private final String TAG = this.getClass().getSimpleName().toString();
    private RequestQueue mRequestQueue;
    /**
     * Both callbacks call this without a null check, so it must be set before start runs.
     */
    private DownloadContacts.OnRespReceiveDownloadListener mOnRespReceiveListener;
    private Context mContext;

    public interface OnRespReceiveDownloadListener {
        public void onFailDownload(String ResMessage);
        /**
         * Gets the downloaded contacts in the upload body type, so one entity serves both
         * directions.
         */
        public void onSuccessDownload(ContactsUploadRequestBody resp);
    }

    public DownloadContacts(Context context){
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_CONTACT_SYNCHRONIZE, 1);
        mContext = context;
    }

    public DownloadContacts(Context context, DownloadContacts.OnRespReceiveDownloadListener listener) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_CONTACT_SYNCHRONIZE, 1);
        mContext = context;
        mOnRespReceiveListener = listener;
    }

    public void setReqResultListener(DownloadContacts.OnRespReceiveDownloadListener listener) {
        mOnRespReceiveListener = listener;
    }

    /**
     * 启动下载联系人请求
     */
    public void start() {

        Log.i(TAG,"start...");
        // Base server address joined directly with the download path.
        String uri = mContext.getResources().getString(R.string.url_tsp_local) +
                mContext.getResources().getString(R.string.url_contactsync_download_contacts);
        Log.i(TAG, "uri..." + uri);
        // No body is set here; the download takes no parameters from the caller.
        HttpEntityRequest<EmptyBody> requestEntity = new HttpEntityRequest<EmptyBody>();

        Log.d(TAG, requestEntity.toString());
        Request<HttpEntityResponse<ContactsUploadRequestBody>> volleyRequest = new JacksonRequest<HttpEntityResponse<ContactsUploadRequestBody>>(
                Method.POST,
                uri,
                requestEntity,
                new TypeReference<HttpEntityResponse<ContactsUploadRequestBody>>(){},
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<ContactsUploadRequestBody>>() {
                    public void onBaseResponse(HttpEntityResponse<ContactsUploadRequestBody> resp) {

                        Log.d(TAG, resp.toString());
                        // The constant-first comparison sends a null result code to the failure
                        // branch rather than throwing.
                        if ("0".equals(resp.getHead().getResCode())) {
                            mOnRespReceiveListener.onSuccessDownload(resp.getBody());
                        } else {
                            mOnRespReceiveListener.onFailDownload(resp.getHead().getResMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse:" + error.toString());
                // The failure text here is the VolleyError's string form, not a server message.
                mOnRespReceiveListener.onFailDownload(error.toString());
            }
        });

        // Tagging before enqueueing lets cancel find this request.
        volleyRequest.setTag(TAG);
        mRequestQueue.add(volleyRequest);
    }

    /**
     * Cancelled requests deliver no callback, so the listener hears nothing for them.
     */
    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }
}
