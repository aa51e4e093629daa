/*
 * Posts a MotorcadeModelUserStatusRequest to the endpoint named by url_get_fleet_members_status
 * and delivers the decoded MotorcadeModelUserStatusResponse through
 * IOnRespReceiveMotorcadeModelUserStatusListener. start builds the URL, wraps the entity in an
 * HttpEntityRequest, and adds a tagged request to the message queue with the common headers from
 * HttpUtils. The response callback sends result code "0" to the success method with the body and
 * any other code to the failure method with the head. The error callback sends null to the failure
 * method. The listener must be set before either callback fires, and cancel removes pending
 * requests by tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MotorcadeModelUserStatusRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MotorcadeModelUserStatusResponse;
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

public class GetCarTeamModelStatusHttp {
    private static MyLogger logger = MyLogger.getLogger(GetCarTeamModelStatusHttp.class.getSimpleName());
    /**
     * The runtime class's simple name serves as the request tag, and start and cancel must both
     * use this same value.
     */
    private final String TAG = getClass().getSimpleName().toString();
    private IOnRespReceiveMotorcadeModelUserStatusListener mOnRespReceiveListener;
    private RequestQueue mRequestQueue;
    private Context mContext;
    /**
     * No listener is set here, so setReqResultListener is required before start, because both
     * callbacks call the listener without a null check.
     */
    public GetCarTeamModelStatusHttp(Context context) {
        this.mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
        this.mContext = context;
    }

    public GetCarTeamModelStatusHttp(Context context, IOnRespReceiveMotorcadeModelUserStatusListener listener) {
        this.mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
        this.mContext = context;
        this.mOnRespReceiveListener = listener;
    }

    /**
     * 设置回调接口
     *
     * @param listener
     */
    public void setReqResultListener(IOnRespReceiveMotorcadeModelUserStatusListener listener) {
        this.mOnRespReceiveListener = listener;
    }

    /**
     * 请求过程
     *
     * @param requestEntity
     */
    @SuppressWarnings("unchecked")
	public void start(MotorcadeModelUserStatusRequest requestEntity) {
        // The base URL resource and the status path resource are joined as they are, so any
        // separator has to come from the resources.
        StringBuilder uri = new StringBuilder().append(mContext.getResources().getString(R.string.url_tsp_local))
                .append(mContext.getResources().getString(R.string.url_get_fleet_members_status));
        logger.i("uri==" + uri);
        HttpEntityRequest<MotorcadeModelUserStatusRequest> httpEntityRequest = new HttpEntityRequest<MotorcadeModelUserStatusRequest>();
        httpEntityRequest.setBody(requestEntity);
        logger.d("获取车队模式状态请求" + httpEntityRequest.toString());
        // The TypeReference keeps the generic response type so Jackson can build
        // HttpEntityResponse with a typed MotorcadeModelUserStatusResponse body instead of an
        // untyped map.
        JacksonRequest<HttpEntityResponse<MotorcadeModelUserStatusResponse>> fileUploadRequest = new JacksonRequest<HttpEntityResponse<MotorcadeModelUserStatusResponse>>(Method.POST, uri.toString(),
                httpEntityRequest,
                new TypeReference<HttpEntityResponse<MotorcadeModelUserStatusResponse>>() {
                }, HttpUtils.getCommHttpHeader(mContext), mContext,
                new BaseResponseListener<HttpEntityResponse<MotorcadeModelUserStatusResponse>>() {

                    @Override
                    public void onBaseResponse(
                            HttpEntityResponse<MotorcadeModelUserStatusResponse> response) {
                        ResponseHead head = response.getHead();
                        String errorCode = head.getResCode();
                        logger.d("获取车队模式状态应答：" + response.toString());
                        // The result code must be non-null here, because equals is called on it.
                        // Any value other than "0", for example "1", takes the failure branch and
                        // passes the whole head so the listener can read the specific code.
                        if (errorCode.equals("0")) {//无错误
                            mOnRespReceiveListener.onSuccessMotorcadeModelUserStatus(response.getBody());
                        } else {
                            logger.e("---------------------------receive error code:" + errorCode);
                            //获取具体错误码
                            mOnRespReceiveListener.onFailMotorcadeModelUserStatus(head);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logger.d("onErrorResponse:"
                                + error.toString());
                        // A null head tells the listener that the request failed at the network or
                        // HTTP level rather than being rejected by the server.
                        mOnRespReceiveListener.onFailMotorcadeModelUserStatus(null);
                    }
                });
        // Tagging before adding the request to the queue lets cancel find it while it is still
        // pending.
        fileUploadRequest.setTag(TAG);
        mRequestQueue.add(fileUploadRequest);
    }

    /**
     * 取消请求
     */
    public void cancel() {
        // Cancels all requests in this queue that carry this class's simple name, including ones
        // started by other instances.
        mRequestQueue.cancelAll(TAG);
    }

    /**
     * Success receives the decoded body. Failure receives either the server's head or null for a
     * transport error.
     */
    public interface IOnRespReceiveMotorcadeModelUserStatusListener {
        void onSuccessMotorcadeModelUserStatus(MotorcadeModelUserStatusResponse body);

        void onFailMotorcadeModelUserStatus(ResponseHead head);
    }
}
