/*
 * Queries the server for the package usage of one number and delivers the parsed
 * PackServiceUseResEntity through a callback interface. The object holds a Context, a queue taken
 * from RequestQueueFactory, and a listener field that the reply handlers read only when the reply
 * arrives. So the listener may be set before or after startPackageServiceUseReq, as long as it is
 * set before delivery. A head code of "0" leads to onSuccess with the body, any other code to
 * onFail with the head, and a Volley error to onFail(null). cancelRequestQueue removes pending
 * requests that carry this class's tag.
 */
package cn.sh.changxing.mobile.mijia.packagequery;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceReqEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceUseResEntity;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class PackageServiceUseReq {

    /**
     * The request tag and log tag; it is the same for every instance of this class.
     */
    private final String TAG = this.getClass().getSimpleName().toString();
    private RequestQueue mRequestQueue;
    /**
     * Looked up when each reply arrives; if it is null then, the outcome is logged and discarded.
     */
    private OnPackageServiceUseReqListener mOnListener;
    private Context mContext;

    /**
     * No listener yet, so replies that come back before setReqResultListener is called are
     * dropped.
     */
    public PackageServiceUseReq(Context context) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);

        mContext = context;
    }

    public PackageServiceUseReq(Context context, OnPackageServiceUseReqListener l) {
        this.mOnListener = l;
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);

        mContext = context;
    }

    public void setReqResultListener(OnPackageServiceUseReqListener l) {
        this.mOnListener = l;
    }

    /**
     * Builds the usage query address by appending the usage path to the base address, both from
     * resources.
     */
    private String getUrl() {
        String url;
        url = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_packagequery_queryusage);

        return url;
    }

    /**
     * Asynchronous: it queues the request and returns. An empty or null number ends the call
     * silently, with no request and no callback.
     */
    public void startPackageServiceUseReq(String number) {
        if (number == null || number.isEmpty()) {
            return;
        }

        String url = getUrl();

        if (url == null) {
            return;
        }

        // Uses the same request entity type as the package-info query, but this request has its
        // own URL and reply type.
        PackServiceReqEntity item = new PackServiceReqEntity();
        item.setNumber(number);
        item.setType("1");

        HttpEntityRequest<PackServiceReqEntity> httpEntityReq = new HttpEntityRequest<PackServiceReqEntity>();
        httpEntityReq.setBody(item);
        MyLogger.getLogger("TEST").d("startPackageServiceUseReq request："+httpEntityReq.toString());
        // The anonymous TypeReference subclass keeps the generic reply type, so Jackson can fill
        // PackServiceUseResEntity rather than a raw map.
        JacksonRequest<HttpEntityResponse<PackServiceUseResEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<PackServiceUseResEntity>>(
                Method.POST, url, httpEntityReq,
                new TypeReference<HttpEntityResponse<PackServiceUseResEntity>>() {
                },

                HttpUtils.getCommHttpHeader(mContext),

                mContext, new BaseResponseListener<HttpEntityResponse<PackServiceUseResEntity>>() {

            @Override
            public void onBaseResponse(HttpEntityResponse<PackServiceUseResEntity> response) {
                MyLogger.getLogger("TEST").d("startPackageServiceUseReq response："+response.toString());
                if (mOnListener == null) {
                    Log.e(TAG,"mOnListener == null");
                } else {
                    String resCode = response.getHead().getResCode();
                    // Compared as a string, so only "0" means success. Other values, including
                    // null or "00", go to onFail with the head.
                    if ("0".equals(resCode)) {
                        Log.e(TAG, "startPackageServiceUseReq --res:" +String.valueOf(response.getBody()));
                        mOnListener.onSuccess(response.getBody());
                    } else {
                        Log.e(TAG, "startPackageServiceUseReq --fail");
                        mOnListener.onFail(response.getHead());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for errors that Volley reports; the listener gets null instead of a
                // head, so callers must handle that case.
                error.printStackTrace();
                if (mOnListener != null) {
                    mOnListener.onFail(null);
                }
            }
        });

        // Tagging has to come before add, so that cancelRequestQueue can find this request while
        // it is still pending.
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);

    }

    /**
     * Cancels every request on this queue tagged with this class's name; Volley delivers no
     * callback for the cancelled ones.
     */
    public void cancelRequestQueue() {
        mRequestQueue.cancelAll(TAG);
    }

    /**
     * A null head in onFail marks a Volley error rather than a code from the server.
     */
    public interface OnPackageServiceUseReqListener {

        /**
         * 请求失败
         *
         * @param head
         */
        void onFail(ResponseHead head);

        /**
         * 请求成功
         *
         * @param res
         */
        void onSuccess(PackServiceUseResEntity res);
    }
}
