/*
 * Posts the device's current position to the server and reports the outcome through an optional
 * listener. Each instance takes its Volley queue from RequestQueueFactory (message type) when
 * constructed. start builds the URL from two string resources, wraps the position in an
 * HttpEntityRequest, and enqueues a JacksonRequest whose reply is decoded as a head with an empty
 * body. A reply with result code "0" goes to the success callback, and any other code or a
 * transport error goes to the failure callback. cancel drops queued requests carrying this class's
 * tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseLogic;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.UPLoadRealTimePositionRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class UPLoadRealTimePositionHttp extends BaseLogic {

    /**
     * Tag put on every request made by start, so cancel can find those requests again in the
     * shared queue.
     */
    private final String TAG = this.getClass().getSimpleName().toString();
    private RequestQueue mRequestQueue;
    private Context mContext;
    /**
     * May stay null; both callbacks check it and in that case only log the result.
     */
    private IOnRespReceiveUPLoadRealTimePositionListener mOnRespReceiveListener;
    
    private static MyLogger logger = MyLogger.getLogger(UPLoadRealTimePositionHttp.class
    		.getSimpleName());
    
    /**
     * Failure gets the server's response head for a nonzero result code, or null when the request
     * itself failed, so implementations must handle null. Success receives the result code string,
     * which as called here is always "0".
     */
    public interface IOnRespReceiveUPLoadRealTimePositionListener {

        /** 未能成功通信，返回错误号和错误信息 */
        public void onFailUPLoadRealTimePosition(ResponseHead responseHead);

        /** 和服务器成功通信，接收到上传位置响应 */
        public void onSuccessUPLoadRealTimePosition(String responseHead);
    }
    
    /**
     * Without a listener, results are only logged until setReqResultListener is called.
     */
    public UPLoadRealTimePositionHttp(Context context){
    	mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
    	mContext = context;
    }
    
    public UPLoadRealTimePositionHttp(Context context,
    		IOnRespReceiveUPLoadRealTimePositionListener listener) {
        mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
                RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
        mContext = context;
        mOnRespReceiveListener = listener;
    }

    public void setReqResultListener(IOnRespReceiveUPLoadRealTimePositionListener listener) {
        mOnRespReceiveListener = listener;
    }

    /**
     * 启动上传实时位置请求
     */
    public void start(UPLoadRealTimePositionRequest request) {
        // The full URL is the shared server base followed by the upload path, with no separator
        // added between them.
        String uri = mContext.getString(R.string.url_tsp_local)
                + mContext.getString(R.string.url_upload_pos);
        HttpEntityRequest<UPLoadRealTimePositionRequest> requestEntity = 
        		new HttpEntityRequest<UPLoadRealTimePositionRequest>();
        requestEntity.setBody(request);
        
        logger.d(requestEntity.toString());
        
        // EmptyBody means only the head of the reply carries information; the TypeReference tells
        // the request which generic type to decode into.
        Request<HttpEntityResponse<EmptyBody>> volleyRequest = 
                new JacksonRequest<HttpEntityResponse<EmptyBody>>(Method.POST, uri,
                		requestEntity,
                        new TypeReference<HttpEntityResponse<EmptyBody>>() {
                        }, HttpUtils.getCommHttpHeader(mContext), mContext,
                        new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {

                            public void onBaseResponse(HttpEntityResponse<EmptyBody> responseEntity) {
                                ResponseHead resHead = responseEntity.getHead();
                                String resCode = resHead.getResCode();
                                logger.d("receive response：" + responseEntity.toString());
                                // Code "0" is the only success value: a reply with "0" calls
                                // onSuccess with "0", while any other code is logged as an error
                                // and its head is passed on.
                                if (resCode.equals("0")) {
                                    if (mOnRespReceiveListener != null) {
                                        mOnRespReceiveListener
                                                .onSuccessUPLoadRealTimePosition(resCode);
                                    }
                                } else {
                                	logger.e("---------------------------receive error code:"
                                                    + resCode);
                                    if (mOnRespReceiveListener != null) {
                                        mOnRespReceiveListener
                                                .onFailUPLoadRealTimePosition(resHead);
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                            	logger.d("onErrorResponse:" + error.toString());
                                if (mOnRespReceiveListener != null) {
                                    // A null head marks a network or decoding failure rather than
                                    // a server-side error code.
                                    mOnRespReceiveListener.onFailUPLoadRealTimePosition(null);
                                }
                            }
                        });
        volleyRequest.setTag(TAG);
        mRequestQueue.add(volleyRequest);
    }

    @Override
    public void cancel() {
        mRequestQueue.cancelAll(TAG);
    }
}
