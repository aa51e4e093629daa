/*
 * Posts a group-chat message to the TSP server and tells the listener whether it was accepted. The
 * success reply carries no data, so it is parsed as HttpEntityResponse<EmptyBody>, and the head
 * code alone decides the outcome. Both callbacks also receive the SendGroupChatRequest that was
 * passed to start; the anonymous listeners capture it, so a caller can tell which message each
 * result belongs to. All requests carry the class-name tag, which cancel uses to withdraw the
 * pending ones.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.SendGroupChatRequest;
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

public class SendGroupChatHttp {
	private static MyLogger logger = MyLogger.getLogger(SendGroupChatHttp.class.getSimpleName());
	/**
	 * Since the tag is the simple class name, cancel affects pending group-chat sends from every
	 * instance that uses the same queue.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	private RequestQueue mRequestQueue;
	private IOnRespReceiveSendGroupChatListener mOnRespReceiveListener;
	private Context mContext;
	
	
	public SendGroupChatHttp(Context mContext) {
		// This constructor sets no listener, so setReqResultListener must be called before the
		// first reply, since the callbacks use the listener unchecked.
		mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = mContext;
	}
	
	public SendGroupChatHttp(Context context, IOnRespReceiveSendGroupChatListener li) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = context;
		this.mOnRespReceiveListener = li;
	}
	
	/**
	 * 回调
	 * @param liv
	 */
	public void setReqResultListener(IOnRespReceiveSendGroupChatListener liv){
		// The listener field is read when each reply is delivered, so replacing it here redirects
		// results of sends that are already queued.
		this.mOnRespReceiveListener = liv;
	}
	/**
	 * 请求数据
	 * @param request
	 */
	public void start(SendGroupChatRequest request) {
		String tspHostUrl = mContext.getString(R.string.url_tsp_local);
		// This path is appended to the host string as it stands, so any separator has to be part
		// of one of the two resources.
		String methodUrl = mContext.getString(R.string.url_send_group_chat);
		// 拼接请求Url
		String reqUrl = tspHostUrl + methodUrl;
		// 拼接请求信息
		HttpEntityRequest<SendGroupChatRequest> requestInfoObj = new HttpEntityRequest<SendGroupChatRequest>();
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
					// At this point the code is always "0", so the code argument adds nothing
					// beyond success; the request object passed to start is handed back so the
					// caller can match the result to its message.
					mOnRespReceiveListener.onSuccessSendGroupChat(resultCode, request);
				}else{
					logger.e("---------------------------receive error code:"+resultCode);
					mOnRespReceiveListener.onFailSendGroupChat(head, request);
				}
			}
		};
		// 请求失败响应的监听
		Response.ErrorListener reqErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				logger.d("onErrorResponse:"+volleyError.toString());
				// A null head together with the request tells the listener that this message
				// failed at the Volley level, not because the server rejected it.
				mOnRespReceiveListener.onFailSendGroupChat(null, request);
			}
		};
		
		// 发送请求
		JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = 
				new JacksonRequest<HttpEntityResponse<EmptyBody>>(Request.Method.POST, reqUrl, 
						requestInfoObj, new TypeReference<HttpEntityResponse<EmptyBody>>(){}, HttpUtils.getCommHttpHeader(mContext), mContext, 
						reqSuccListener, reqErrorListener);
		// The tag is set before the request is queued, so cancel can find it.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	//取消请求
	public void cancel() {
		// Cancelled requests that match the tag never reach either callback, so a message whose
		// send was cancelled gets no success or failure report.
		mRequestQueue.cancelAll(TAG);
	}
	
	/**
	 * For each send that is not cancelled, exactly one of these runs, and it receives the same
	 * request object that was given to start.
	 */
	public interface IOnRespReceiveSendGroupChatListener{
		
		/**
		 * 成功的情况下回调接口
		 * @param code 暂无
		 * @param request 
		 */
		void onSuccessSendGroupChat(String code,SendGroupChatRequest request);
		/**
		 * 失败的情况下回调接口
		 * @param head 错误信息
		 * @param request 
		 */
		void onFailSendGroupChat(ResponseHead head,SendGroupChatRequest request);
	}

}
