/*
 * Posts a MemberPublishTeamRequest to the url_get_light_friend_publish_info endpoint on the
 * TYPE_MESSAGE queue and reports the outcome to an IOnRespReceiveMemberPublishTeamListener. The
 * request is wrapped in HttpEntityRequest, and the reply is parsed into HttpEntityResponse with a
 * MemberPublishMateResponse body. Result code "0" passes the body on, any other code is logged at
 * error level and passes the head, and a Volley error passes null. The listener must be set before
 * start, through the constructor or setReqResultListener, because the callbacks call it directly.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MemberPublishTeamRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MemberPublishMateResponse;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.RequestQueueFactory.RequestQueueType;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 获取群员推荐找队友列表
 * 
 * 
 */
public class GetMemberPublishTeam {
	private static MyLogger logger = MyLogger.getLogger(GetMemberPublishTeam.class.getSimpleName());
	private RequestQueue mRequestQueue;
	private final String TAG = this.getClass().getSimpleName().toString();
	private Context mContext;
	private IOnRespReceiveMemberPublishTeamListener mOnRespReceiveListener;

	/**
	 * 获取群员推荐找队友接口回调
	 * 
	 * 
	 */
	public interface IOnRespReceiveMemberPublishTeamListener {
		/**
		 * Receives the parsed body only when the head result code is exactly "0".
		 */
		void onSuccessMemberPublishTeam(MemberPublishMateResponse response);

		/**
		 * head is null when the request failed inside Volley, with no server reply to read.
		 */
		void onFailMemberPublishTeam(ResponseHead head);
	}

	/**
	 * 构造方法 ，初始化获取群员推荐找队友请求队列、上下文内容
	 * 
	 * 
	 */
	public GetMemberPublishTeam(Context context) {
		this.mContext = context;
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
	}

	/**
	 * 构造方法 ，初始化获取群员推荐找队友请求队列、上下文内容
	 * 
	 * 
	 */
	public GetMemberPublishTeam(Context context,
			IOnRespReceiveMemberPublishTeamListener l) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = l;
	}

	/**
	 * 设置接口回调监听器
	 * 
	 * 
	 */
	public void setReqResultListener(IOnRespReceiveMemberPublishTeamListener l) {
		// The callbacks read this field when a reply arrives, so a listener set after start still
		// receives that reply.
		mOnRespReceiveListener = l;
	}

	/**
	 * 请求方法
	 * 
	 * 
	 */
	public void start(MemberPublishTeamRequest request) {
		// The base URL and the endpoint path are joined with no separator added.
		String uri = new StringBuilder(mContext.getString(R.string.url_tsp_local)).append(mContext
				.getString(R.string.url_get_light_friend_publish_info)).toString();
		HttpEntityRequest<MemberPublishTeamRequest> requestEntity = new HttpEntityRequest<MemberPublishTeamRequest>();
		requestEntity.setBody(request);
		logger.d(requestEntity.toString());
		// The anonymous TypeReference keeps the generic type at runtime so Jackson can parse the
		// nested response body.
		JacksonRequest<HttpEntityResponse<MemberPublishMateResponse>> jacksonRequest = new JacksonRequest<HttpEntityResponse<MemberPublishMateResponse>>(
				com.android.volley.Request.Method.POST,
				uri,
				requestEntity,
				new TypeReference<HttpEntityResponse<MemberPublishMateResponse>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<MemberPublishMateResponse>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<MemberPublishMateResponse> response) {
						ResponseHead resHead = response.getHead();
						String resCode = resHead.getResCode();
						logger.d("receive response：" + response.toString());
						// resCode is dereferenced directly, so the head must carry a code; only
						// "0" counts as success.
						if (resCode.equals("0")) {
							mOnRespReceiveListener.onSuccessMemberPublishTeam(response.getBody());
						} else {
							// The code is logged before the head is handed on, so server-side
							// rejections show up in the error log.
							logger.e("---------------------------receive error code:"
									+ resCode);
							mOnRespReceiveListener.onFailMemberPublishTeam(resHead);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						// A null head distinguishes a Volley failure from a server result code.
						mOnRespReceiveListener.onFailMemberPublishTeam(null);
					}
				});
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	
	/**
	 * 取消请求
	 */
	public void cancel() {
		// Removes only requests still pending in this instance's queue that carry TAG; Volley then
		// delivers neither callback for them.
		mRequestQueue.cancelAll(TAG);
	}

}
