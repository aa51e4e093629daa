/*
 * Looks up a user's information by user ID on the server and reports the decoded result to a
 * listener. A constructor takes the message-type request queue. start() builds the endpoint from
 * two string resources, wraps the caller's request body and enqueues a Jackson-decoded POST. Its
 * callbacks then call onSuccessUserInfo with the body or onFailUserInfo with the head, or with
 * null. cancel() removes queued requests by the class-name tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserInfoByUserIDRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetUserInfoByUserIdResponse;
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
 * 根据用户ID获取用户信息
 */
public class GetUserInfoByUserIdHttp {
	private static MyLogger logger = MyLogger
			.getLogger(GetUserInfoByUserIdHttp.class.getSimpleName());
	private final String TAG = this.getClass().getSimpleName().toString();

	private RequestQueue mRequestQueue;

	private Context mContext;

	/**
	 * The callbacks read this field when a response arrives, not when start() was called. A
	 * listener swapped in through setReqResultListener while a request is in flight therefore
	 * receives that request's result.
	 */
	private IOnRespReceiveGetUserInfoListener mOnRespReceiveListener;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public GetUserInfoByUserIdHttp(Context context) {
		// No listener is set by this constructor. setReqResultListener must be called before a
		// response comes back, because the callbacks call the listener without a null check.
		mContext = context;
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE,
						1);
	}

	/**
	 * Constructor
	 * @param context
	 * @param listener
	 */
	public GetUserInfoByUserIdHttp(Context context, IOnRespReceiveGetUserInfoListener listener) {

		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE,
						1);

		mContext = context;

		mOnRespReceiveListener = listener;
	}

	public void setReqResultListener(IOnRespReceiveGetUserInfoListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * 请求网络获取好友信息
	 * MethodName: start
	 * @param request
	 */
    public void start(GetUserInfoByUserIDRequest request) {  
        
        // The base server address resource followed by the user-info-by-ID path resource.
        String uri = mContext.getString(R.string.url_tsp_local)
                + mContext.getString(R.string.url_get_user_info_by_user_id);
        
        HttpEntityRequest<GetUserInfoByUserIDRequest> entityRequest = new HttpEntityRequest<GetUserInfoByUserIDRequest>();
        entityRequest.setBody(request);
        
        logger.d("获取好友信息："+entityRequest.toString());
        
        // The anonymous TypeReference subclass keeps the generic type
        // HttpEntityResponse<GetUserInfoByUserIdResponse> for Jackson to decode the reply into.
        JacksonRequest<HttpEntityResponse<GetUserInfoByUserIdResponse>> jsonRequest = 
                new JacksonRequest<HttpEntityResponse<GetUserInfoByUserIdResponse>>(Request.Method.POST,
                        uri, entityRequest, new TypeReference<HttpEntityResponse<GetUserInfoByUserIdResponse>>() {
                        }, HttpUtils.getCommHttpHeader(mContext), mContext,
                        new BaseResponseListener<HttpEntityResponse<GetUserInfoByUserIdResponse>>() {

                            @Override
                            public void onBaseResponse(
                                    HttpEntityResponse<GetUserInfoByUserIdResponse> response) {
                                
                                ResponseHead resHead = response.getHead();
                                String resCode = resHead.getResCode();
                                logger.d("receive response："+response.toString());
                                // 0表示请求成功
                                if (resCode.equals("0")) {
                                    // 请求成功,将响应的body部分返回
                                    mOnRespReceiveListener.onSuccessUserInfo(response.getBody());
                                    
                                } else {
                                    logger.e("---------------------------receive error code:"
                                            + resCode);
                                    // A non-zero result code reaches the listener as the full
                                    // head, so the caller can inspect the code itself.
                                    mOnRespReceiveListener.onFailUserInfo(resHead);
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any VolleyError ends here. Only its text is logged, and the
                                // listener gets null instead of a head, which marks that no server
                                // response was read.
                                logger.d("onErrorResponse:"+error.toString());
                                // 请求失败，没有响应体，返回请求，让activity判断error是否为空，得到里面的消息
                                mOnRespReceiveListener.onFailUserInfo(null);
                            }
                        });
        // 为上面请求设置一个tag
        jsonRequest.setTag(TAG);
        
        // Enqueuing sends the request asynchronously, and start() returns before any callback
        // runs.
        mRequestQueue.add(jsonRequest);
        
    }

	/**
	 * MethodName: cancel
	 */
	public void cancel() {
		// Cancels every request on this queue tagged with this class's simple name, including ones
		// started by other instances.
		mRequestQueue.cancelAll(TAG);
	}

	/**
	 * 接口响应监听
	 */
	public interface IOnRespReceiveGetUserInfoListener {
		public void onSuccessUserInfo(GetUserInfoByUserIdResponse response);
		/**
		 * resHead is null for transport errors and non-null for server-side failures.
		 */
		public void onFailUserInfo(ResponseHead resHead);
	}

}
