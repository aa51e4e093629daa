/*
 * Posts a position share request through Volley and, unlike SharePoi and SharePicture, hands the
 * parsed reply body to the listener on success. start wraps the PositionShareRequest in an
 * HttpEntityRequest, sends it as a JacksonRequest typed to HttpEntityResponse of
 * PositionShareResponse, tags it with the class name and queues it. Result code "0" yields
 * onSuccess with the body, other codes onFail with the head, and a Volley error onFail(null).
 */
package cn.sh.changxing.mobile.mijia.cloud.share;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareRequest;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PositionShareResponse;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 *位置分享
 */
public class SharePosition extends BaseLogic {
    /**
     * Used for log lines and as the request tag that cancel looks for; every SharePosition
     * instance has this same value.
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
     * Leaves the listener unset, so call setReqResultListener before start; responses call the
     * listener straight away.
     */
    public SharePosition(Context context) {
        mRequestQueue = RequestQueueFactory.getInstance(context)
                .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE, 1);

        mContext = context;
    }

    public SharePosition(Context context, OnRespReceiveListener l) {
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
        // Can swap the listener at any time; a reply goes to whichever listener is set when it
        // arrives.
        mOnRespReceiveListener = l;
    }

    /**
     * 启动请求
     *
     * @param request
     */
    public void start(PositionShareRequest request) {
        // Full URL is the base resource followed by the position share path resource.
        String
                uri = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_share_position);

        HttpEntityRequest<PositionShareRequest>
                requestEntity = new HttpEntityRequest<>();

        requestEntity.setBody(request);

        Log.d(TAG, requestEntity.toString());

        // The TypeReference carries the full generic reply type, which erasure would otherwise
        // lose, so the body can be built as PositionShareResponse inside the envelope.
        JacksonRequest<HttpEntityResponse<PositionShareResponse>>
                jacksonRequest = new JacksonRequest<>(
                Request.Method.POST,
                uri,
                requestEntity,
                new TypeReference< HttpEntityResponse<PositionShareResponse>>() {
                },
                HttpUtils.getCommHttpHeader(mContext),
                mContext,
                new BaseResponseListener< HttpEntityResponse<PositionShareResponse>>() {
                    @Override
                    public void onBaseResponse(HttpEntityResponse<PositionShareResponse> resp) {
                        Log.d(TAG, resp.toString());

                        ResponseHead
                                resHead = resp.getHead();

                        if ("0".equals(resHead.getResCode())) {
                            // The body is passed on only for result code "0"; failure paths never
                            // expose it.
                            mOnRespReceiveListener.onSuccess(resp.getBody());
                        } else {
                            mOnRespReceiveListener.onFail(resHead);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse:" + error.toString());
                        // A null head marks a failure with no server result, such as a timeout or
                        // no network.
                        mOnRespReceiveListener.onFail(null);
                    }
                }
        );

        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);
    }

    @Override
    public void cancel() {
        // Removes every request in this queue tagged with this class name; Volley skips their
        // callbacks.
        mRequestQueue.cancelAll(TAG);
    }

    public interface OnRespReceiveListener {
        public void onSuccess(PositionShareResponse mPositionShareResponse);

        public void onFail(ResponseHead resHead);
    }
}
