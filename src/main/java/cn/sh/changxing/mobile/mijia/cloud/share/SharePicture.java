/*
 * Posts a picture share request through Volley and reports the outcome to an
 * OnRespReceiveListener. start wraps the caller's PictureShareRequest in an HttpEntityRequest,
 * builds a JacksonRequest whose reply is an empty-bodied HttpEntityResponse, tags it and queues
 * it; Volley then calls one of the two callbacks. Result code "0" leads to onSuccess, any other
 * code to onFail with the response head, and a Volley error to onFail(null).
 */
package cn.sh.changxing.mobile.mijia.cloud.share;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PictureShareRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 接口描述：图片分享
 *
 */
public class SharePicture extends BaseLogic {
    /**
     * The simple class name is both the log tag and the request tag, so cancel matches requests by
     * class, not by instance.
     */
    private final String
            TAG = getClass().getSimpleName().toString();

    private RequestQueue
            mRequestQueue;

    private Context
            mContext;

    private OnRespReceiveListener
            mOnRespReceiveListener;


    /**
     * This constructor leaves the listener null, so setReqResultListener must be called before
     * start, as every callback calls the listener directly.
     */
    public SharePicture(Context context) {
        mRequestQueue = RequestQueueFactory.getInstance(context)
                .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE, 1);

        mContext = context;
    }

    public SharePicture(Context context, OnRespReceiveListener l) {
        mRequestQueue = RequestQueueFactory.getInstance(context)
                .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE, 1);

        mContext = context;
        mOnRespReceiveListener = l;
    }

    /**
     * 设置结果返回监听接口
     *
     * @param l
     */
    public void setReqResultListener(OnRespReceiveListener l) {
        // Callbacks read this field when the response arrives, so a listener set after start but
        // before the reply still gets that result.
        mOnRespReceiveListener = l;
    }

    /**
     * 启动请求
     *
     * @param request
     */
    public void start(PictureShareRequest request) {
        // Base address and picture share path come from two string resources and are joined as is.
        String
                uri = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_share_picture);

        HttpEntityRequest<PictureShareRequest>
                requestEntity = new HttpEntityRequest<>();

        requestEntity.setBody(request);

        Log.d(TAG, requestEntity.toString());

        JacksonRequest<HttpEntityResponse<EmptyBody>>
                jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
                Request.Method.POST,
                uri,
                requestEntity,
                new TypeReference<HttpEntityResponse<EmptyBody>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {
                    @Override
                    public void onBaseResponse(HttpEntityResponse<EmptyBody> resp) {
                        Log.d(TAG, resp.toString());

                        ResponseHead
                                resHead = resp.getHead();

                        // Putting the literal first makes a null result code take the failure
                        // branch instead of throwing.
                        if ("0".equals(resHead.getResCode())) {
                            mOnRespReceiveListener.onSuccess();
                        } else {
                            mOnRespReceiveListener.onFail(resHead);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse:" + error.toString());
                        // A null head tells the listener no server result code was read, as with a
                        // timeout or lost connection.
                        mOnRespReceiveListener.onFail(null);
                    }
                }
        );

        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);
    }

    @Override
    public void cancel() {
        // Volley drops every request in this queue tagged with this class name and delivers no
        // callback for them.
        mRequestQueue.cancelAll(TAG);
    }

    public interface OnRespReceiveListener {
        public void onSuccess();

        public void onFail(ResponseHead resHead);
    }
}
