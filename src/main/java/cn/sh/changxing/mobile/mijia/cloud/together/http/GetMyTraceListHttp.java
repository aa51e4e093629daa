/*
 * Posts the caller's trace-list request to the server and hands the decoded result to a listener.
 * A constructor takes a request queue from RequestQueueFactory. start() wraps the request in an
 * HttpEntityRequest, sends it as a POST and maps the reply to one of two callbacks: success with
 * the body when the head's result code is "0", failure with the head for any other code, and
 * failure with null when the transport itself fails. cancel() drops queued requests that carry
 * this class's tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetMyTraceRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetTraceResponse;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 获取我的印记信息
 * 
 * @FileName GetMyTraceListHttp.java
 * 
 */
public class GetMyTraceListHttp {

    private static MyLogger logger = MyLogger.getLogger(GetMyTraceListHttp.class
            .getSimpleName());
    /**
     * Tag put on every request this class enqueues. All instances share the same string, so
     * cancel() on one instance also cancels matching requests started by another instance on the
     * same queue.
     */
    private final String TAG = getClass().getSimpleName().toString();
    private RequestQueue mRequestQueue;
    /**
     * Receives every outcome of start(). Both callbacks call it without a null check, so after the
     * one-argument constructor it must be set through setReqResultListener before a response
     * arrives.
     */
    private IOnRespReceiveToTraceListener mOnRespReceiveListener;
    private Context mContext;

    public GetMyTraceListHttp(Context context) {

        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
        mContext = context;

    }

    public GetMyTraceListHttp(Context context, IOnRespReceiveToTraceListener listener) {

        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
        mContext = context;
        mOnRespReceiveListener = listener;

    }

    public void setReqResultListener(IOnRespReceiveToTraceListener listener) {

        mOnRespReceiveListener = listener;

    }

    /**
     * 获取我的印记信息
     * 
     * MethodName: start
     * 
     * @param request
     */
    public void start(GetMyTraceRequest request) {

        // The endpoint is the base server address resource followed by the trace-list path
        // resource.
        String uri = mContext.getString(R.string.url_tsp_local)
                + mContext.getString(R.string.url_get_my_foot_print);

        // 设置请求
        HttpEntityRequest<GetMyTraceRequest> httpEntityRequest = new HttpEntityRequest<GetMyTraceRequest>();
        httpEntityRequest.setBody(request);

        logger.d(httpEntityRequest.toString());

        // 设置响应类型
        TypeReference<HttpEntityResponse<GetTraceResponse>> rps = new TypeReference<HttpEntityResponse<GetTraceResponse>>() {

        };

        // The anonymous TypeReference subclass keeps the full generic type, so Jackson can decode
        // the reply into HttpEntityResponse<GetTraceResponse> and not a raw map.
        JacksonRequest<HttpEntityResponse<GetTraceResponse>> jsonRequest = new JacksonRequest<HttpEntityResponse<GetTraceResponse>>(
                Request.Method.POST, uri, httpEntityRequest, rps,
                HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<GetTraceResponse>>() {

                    @Override
                    public void onBaseResponse(HttpEntityResponse<GetTraceResponse> response) {

                        ResponseHead resHead = response.getHead();
                        String resCode = resHead.getResCode();
                        logger.d("receive response：" + response.toString());

                        // 0表示请求成功
                        if (resCode.equals("0")) {
                            // 请求成功,将响应的body部分返回
                            mOnRespReceiveListener.onSuccessToTrace(response.getBody());

                        } else {
                            logger.e("---------------------------receive error code:"
                                    + resCode);
                            // A server-reported failure passes the non-null head, so the listener
                            // can read the code. This is how it differs from the null passed on
                            // transport errors.
                            mOnRespReceiveListener.onFailToTrace(resHead);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        logger.d("onErrorResponse:" + error.toString());
                        // 请求失败，没有响应体，返回请求，让activity判断error是否为空，得到里面的消息
                        mOnRespReceiveListener.onFailToTrace(null);
                    }
                });
        // 为上面请求设置一个tag
        jsonRequest.setTag(TAG);
        // Adding the request to the queue is what sends it. start() returns at once, and the
        // result comes later through the listener.
        mRequestQueue.add(jsonRequest);

    }

    /**
     * 关闭接口请求
     * MethodName: cancel
     *  
     */
    public void cancel() {

        // Volley does not deliver responses for requests it has cancelled, so no callback fires
        // for queued requests with this tag after this call.
        mRequestQueue.cancelAll(TAG);

    }

    /**
     * 获取我的印记信息的响应接口
     * 
     * @FileName IOnRespReceiveToTraceListener.java
     * 
     */
    public interface IOnRespReceiveToTraceListener {

        public void onSuccessToTrace(GetTraceResponse response);

        /**
         * resHead is null when no response was received and non-null when the server answered with
         * a non-zero result code.
         */
        public void onFailToTrace(ResponseHead resHead);

    }

}
