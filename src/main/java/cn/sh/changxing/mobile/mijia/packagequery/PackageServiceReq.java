/*
 * Asks the server for the package setup of one number and hands the parsed PackServiceResEntity to
 * a listener supplied by the caller. After construction, an optional setReqResultListener call,
 * and then startPackageServiceReq, the request is posted as a POST through a Volley queue from
 * RequestQueueFactory. When the reply comes back, the anonymous listeners look up mOnListener at
 * that moment and route the result. Head code "0" becomes onSuccess(body), any other code becomes
 * onFail(head), and a Volley error becomes onFail(null). Requests tagged with this class's simple
 * name can be cancelled together.
 */
package cn.sh.changxing.mobile.mijia.packagequery;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceReqEntity;
import cn.sh.changxing.mobile.mijia.packagequery.entity.PackServiceResEntity;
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

public class PackageServiceReq {

    /**
     * Serves as the cancel key. It is derived from the class name, so every instance tags its
     * requests identically.
     */
    private final String TAG = this.getClass().getSimpleName().toString();
    private RequestQueue mRequestQueue;
    /**
     * May be null or replaced at any time. The callbacks use whatever value is present when the
     * reply is delivered, and a null value drops the result after an error log.
     */
    private OnPackageServiceReqListener mOnListener;

    private Context mContext;

    /**
     * With this constructor no listener is set until setReqResultListener is called.
     */
    public PackageServiceReq(Context context) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);

        mContext = context;
    }

    public PackageServiceReq(Context context, OnPackageServiceReqListener l) {
        this.mOnListener = l;
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_LOGIN, 1);

        mContext = context;
    }

    public void setReqResultListener(OnPackageServiceReqListener l) {
        this.mOnListener = l;
    }

    /**
     * Concatenates the base address and the package-info path, both taken from string resources.
     */
    private String getUrl() {
        String url;
        url = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_packagequery_querysetinfo);

        return url;
    }

    /**
     * Fire-and-forget: the result arrives through the listener, not as a return value. A null or
     * empty number sends nothing and triggers no callback at all.
     */
    public void startPackageServiceReq(String number) {
        if (number == null || number.isEmpty()) {
            return;
        }

        String url = getUrl();

        if (url == null) {
            return;
        }

        PackServiceReqEntity item = new PackServiceReqEntity();
        item.setNumber(number);
        item.setType("1");

        HttpEntityRequest<PackServiceReqEntity> httpEntityReq = new HttpEntityRequest<PackServiceReqEntity>();
        // The entity becomes the body of the shared request envelope, and the envelope itself is
        // logged below.
        httpEntityReq.setBody(item);
        MyLogger.getLogger("TEST").d("startPackageServiceReq request："+httpEntityReq.toString());
        // The TypeReference preserves HttpEntityResponse of PackServiceResEntity through erasure,
        // so the body is built as that class. Common headers come from HttpUtils.
        JacksonRequest<HttpEntityResponse<PackServiceResEntity>> jacksonRequest = new JacksonRequest<HttpEntityResponse<PackServiceResEntity>>(
                Method.POST, url, httpEntityReq,
                new TypeReference<HttpEntityResponse<PackServiceResEntity>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext, new BaseResponseListener<HttpEntityResponse<PackServiceResEntity>>() {

            @Override
            public void onBaseResponse(HttpEntityResponse<PackServiceResEntity> response) {
                MyLogger.getLogger("TEST").d("startPackageServiceReq response："+response.toString());
                if (mOnListener == null) {
                    Log.e(TAG, "mOnListener == null");
                } else {
                    String resCode = response.getHead().getResCode();
                    // Success needs the exact string "0"; for example, "1", "00" or a null code
                    // all lead to onFail, which gets the head so the caller can read the code.
                    if ("0".equals(resCode)) {
                        Log.e(TAG, "startPackageServiceReq --res:" +String.valueOf(response.getBody()) );
                        mOnListener.onSuccess(response.getBody());
                    } else {
                        Log.e(TAG,"startPackageServiceReq --fail");
                        mOnListener.onFail(response.getHead());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers failures reported by Volley, which carry no head, so listeners must
                // accept a null argument to onFail.
                error.printStackTrace();
                if (mOnListener != null) {
                    mOnListener.onFail(null);
                }
            }
        });

        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);

    }

    /**
     * Volley skips delivery for cancelled requests, so no listener method runs for anything
     * cancelled here.
     */
    public void cancelRequestQueue() {
        mRequestQueue.cancelAll(TAG);
    }

    /**
     * onFail receives the server head for rejected requests and null for Volley errors.
     */
    public interface OnPackageServiceReqListener {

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
        void onSuccess(PackServiceResEntity res);
    }
}
