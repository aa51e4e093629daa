/*
 * Sends a private message to the TSP server and reports whether it was accepted. The reply carries
 * no body and is parsed as HttpEntityResponse<EmptyBody>, so the head code alone decides the
 * branch. Both callbacks receive the SendPrivateLetterRequest that was passed to start, which the
 * anonymous listeners capture, letting a caller match each result to its message. Requests are
 * tagged with the class name, and cancel uses that tag to withdraw those still pending.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendPrivateLetterRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.RequestQueueFactory.RequestQueueType;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class SendPrivateLetterHttp {
	private static MyLogger logger = MyLogger.getLogger(SendPrivateLetterHttp.class.getSimpleName());
	/**
	 * The tag is the same for every instance, so cancel drops all pending private-message sends of
	 * this class that are on the queue.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	private RequestQueue mRequestQueue;
	private IOnRespReceiveSendPrivateLetterListener mOnRespReceiveListener;
	private Context mContext;
	
	public SendPrivateLetterHttp(Context mContext) {
		// The listener stays null until setReqResultListener is called, and start's callbacks use
		// it without a check, so it must be set before any reply arrives.
		mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = mContext;
	}
	
	public SendPrivateLetterHttp(Context context, IOnRespReceiveSendPrivateLetterListener li) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = context;
		this.mOnRespReceiveListener = li;
	}
	
	/**
	 * 回调
	 * @param liv
	 */
	public void setReqResultListener(IOnRespReceiveSendPrivateLetterListener liv){
		// The callbacks read this field when a reply is delivered, so a listener set here also
		// receives the outcome of sends already in flight.
		this.mOnRespReceiveListener = liv;
	}
	/**
	 * 请求数据
	 * @param request
	 */
	public void start(SendPrivateLetterRequest request) {
		String tspHostUrl = mContext.getString(R.string.url_tsp_local);
		// This path is appended to the host string with nothing added in between, so one of the
		// two resources must supply the separator.
		String methodUrl = mContext.getString(R.string.url_send_private_chat);
		// 拼接请求Url
		String reqUrl = tspHostUrl + methodUrl;
		// 拼接请求信息
		HttpEntityRequest<SendPrivateLetterRequest> requestInfoObj = new HttpEntityRequest<SendPrivateLetterRequest>();
		requestInfoObj.setBody(request);
		logger.d(requestInfoObj.toString());
		// 请求成功响应的监听
		BaseResponseListener<HttpEntityResponse<EmptyBody>> reqSuccListener = new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {
			@Override
			public void onBaseResponse(HttpEntityResponse<EmptyBody> response) {
				ResponseHead head = response.getHead();
				String resultCode = head.getResCode();
				logger.d("receive response："+response.toString());
				if (resultCode.equals("0")){
					// Only the exact code "0" reaches this branch, so the string argument always
					// equals "0"; the same request object passed to start goes back to the caller,
					// which uses it to identify the message.
					mOnRespReceiveListener.onSuccessIOnRespReceiveSendPrivateLetter(resultCode, request);
				}else{
					logger.e("---------------------------receive error code:"+resultCode);
					mOnRespReceiveListener.onFailSendPrivateLetter(head, request);
				}
			}
		};
		// 请求失败响应的监听
		Response.ErrorListener reqErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				logger.d("onErrorResponse:"+volleyError.toString());
				// A null head marks a Volley-level failure for this message, as opposed to the
				// branch above, where the server's head is passed on.
				mOnRespReceiveListener.onFailSendPrivateLetter(null, request);
			}
		};
		
		// 发送请求
		JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = 
				new JacksonRequest<HttpEntityResponse<EmptyBody>>(Request.Method.POST, reqUrl, 
						requestInfoObj, new TypeReference<HttpEntityResponse<EmptyBody>>(){}, HttpUtils.getCommHttpHeader(mContext), mContext, 
						reqSuccListener, reqErrorListener);
		// The tag goes on before the request is queued, because cancel matches only by tag.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	//取消请求
	public void cancel() {
		// Volley delivers neither callback for pending requests that it cancels, so a message
		// whose send was cancelled gets no report.
		mRequestQueue.cancelAll(TAG);
	}
	/**
	 * For each send that completes without being cancelled, exactly one method is called, and it
	 * receives the same request object that was given to start.
	 */
	public interface IOnRespReceiveSendPrivateLetterListener{
		
		/**
		 * 成功的情况下回调接口
		 * @param string 暂无
		 * @param request 
		 */
		void onSuccessIOnRespReceiveSendPrivateLetter(String string,SendPrivateLetterRequest request);
		/**
		 * 失败的情况下回调接口
		 * @param head 错误信息
		 * @param request 
		 */
		void onFailSendPrivateLetter(ResponseHead head,SendPrivateLetterRequest request);
	}
}
