/*
 * Posts a POI share request through Volley and tells an OnRespReceiveListener how it ended. start
 * puts the caller's PoiShareRequest into an HttpEntityRequest body, sends it as a JacksonRequest
 * whose reply is an HttpEntityResponse with an empty body, and queues it under the class-name tag.
 * Only the head matters: result code "0" means onSuccess, other codes mean onFail with the head,
 * and a Volley error means onFail(null).
 */
package cn.sh.changxing.mobile.mijia.cloud.share;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.share.entity.PoiShareRequest;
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
 * 接口描述：POI分享
 *
 */
public class SharePoi extends BaseLogic {
    /**
     * Shared by logging and by request tagging; since it is the class name, cancel on one SharePoi
     * also removes requests queued by any other SharePoi on the same queue.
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
     * No listener is set here, so setReqResultListener has to run before start; the callbacks call
     * the listener directly.
     */
    public SharePoi(Context context) {
        mRequestQueue = RequestQueueFactory.getInstance(context)
                .getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE, 1);

        mContext = context;
    }

    public SharePoi(Context context, OnRespReceiveListener l) {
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
        mOnRespReceiveListener = l;
    }

    /**
     * 启动请求
     *
     * @param request
     */
    public void start(PoiShareRequest request) {
        // The POI path resource is appended straight onto the base address resource, so any
        // separator must already be in one of them.
        String
                uri = mContext.getResources().getString(R.string.url_tsp_local)
                + mContext.getResources().getString(R.string.url_share_poi);

        HttpEntityRequest<PoiShareRequest>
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

                        // Any code other than "0", null included, counts as a rejection and passes
                        // the head to onFail.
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
                        // No response head exists here, so null is passed; listeners use that to
                        // tell transport errors from rejected requests.
                        mOnRespReceiveListener.onFail(null);
                    }
                }
        );

        // The tag must be set before queuing so that cancel can find this request.
        jacksonRequest.setTag(TAG);
        mRequestQueue.add(jacksonRequest);
    }

    @Override
    public void cancel() {
        // Cancels by tag: queued or running requests tagged with this class name get no callback
        // afterwards.
        mRequestQueue.cancelAll(TAG);
    }

    public interface OnRespReceiveListener {
        public void onSuccess();

        public void onFail(ResponseHead resHead);
    }
}
