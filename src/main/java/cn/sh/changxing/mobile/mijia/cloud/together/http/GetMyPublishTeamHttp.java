/*
 * Posts a MyPublishTeamRequest to the url_get_my_publish_team_list endpoint on the TYPE_MESSAGE
 * queue and reports the outcome to an IOnRespReceivePublishTeamListener. start wraps the request
 * in HttpEntityRequest, and Jackson parses the reply into HttpEntityResponse with a
 * MyPublishTeamResponse body. Result code "0" passes the body on, any other code is logged at
 * error level and passes the head, and a Volley error passes null. A listener must be in place
 * before start, since the callbacks call it without a null check. cancel removes pending requests
 * tagged with the class's simple name.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.MyPublishTeamRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.MyPublishTeamResponse;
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
 * 获取个人发布组队列表
 */
public class GetMyPublishTeamHttp {
	private static MyLogger logger = MyLogger.getLogger(GetMyPublishTeamHttp.class.getSimpleName());
	private RequestQueue mRequestQueue;
	private final String TAG = this.getClass().getSimpleName().toString();
	private Context mContext;
	private IOnRespReceivePublishTeamListener mOnRespReceiveListener;

	/**
	 * 获取个人发布组接口回调
	 */
	public interface IOnRespReceivePublishTeamListener {
		/**
		 * Called only when the head result code is exactly "0", with the parsed body.
		 */
		void onSuccessPublishTeam(MyPublishTeamResponse response);

		/**
		 * head is null when Volley reported an error and no server head exists.
		 */
		void onFailPublishTeam(ResponseHead head);
	}

	/**
	 * 构造方法 ，初始化获取个人发布组请求队列、上下文内容
	 */
	public GetMyPublishTeamHttp(Context context) {
		this.mContext = context;
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueType.TYPE_MESSAGE, 1);
	}

	/**
	 * 构造方法 ，初始化获取个人发布组请求队列、上下文内容
	 */
	public GetMyPublishTeamHttp(Context context, IOnRespReceivePublishTeamListener l) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = l;
	}

	/**
	 * 设置接口回调监听器
	 */
	public void setReqResultListener(IOnRespReceivePublishTeamListener l) {
		// The callbacks read this field at reply time, so the listener current when a reply
		// arrives is the one that gets it.
		mOnRespReceiveListener = l;
	}

	/**
	 * 请求方法
	 */
	public void start(MyPublishTeamRequest request) {
		// The base and endpoint resources are concatenated with no separator added.
		String uri = new StringBuilder(mContext.getString(R.string.url_tsp_local)).append(mContext
						.getString(R.string.url_get_my_publish_team_list)).toString();
		HttpEntityRequest<MyPublishTeamRequest> requestEntity = new HttpEntityRequest<MyPublishTeamRequest>();
		requestEntity.setBody(request);
		logger.d(requestEntity.toString());
		// The anonymous TypeReference keeps the generic type so Jackson can build the nested
		// response.
		JacksonRequest<HttpEntityResponse<MyPublishTeamResponse>> jacksonRequest = 
				new JacksonRequest<HttpEntityResponse<MyPublishTeamResponse>>(
				com.android.volley.Request.Method.POST,
				uri,
				requestEntity,
				new TypeReference<HttpEntityResponse<MyPublishTeamResponse>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<MyPublishTeamResponse>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<MyPublishTeamResponse> response) {
						ResponseHead resHead = response.getHead();
						String resCode = resHead.getResCode();
						logger.d("receive response：" + response.toString());
						// resCode is dereferenced directly, so the head must carry a code; only
						// "0" counts as success.
						if (resCode.equals("0")) {
							mOnRespReceiveListener.onSuccessPublishTeam(response.getBody());
						} else {
							// The error code is logged before the head is passed on, so rejections
							// show in the log.
							logger.e("---------------------------receive error code:"
									+ resCode);
							mOnRespReceiveListener.onFailPublishTeam(resHead);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						// A null head marks a Volley-level failure rather than a server result
						// code.
						mOnRespReceiveListener.onFailPublishTeam(null);
					}
				});
		// cancel matches requests by this tag.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	
	/**
	 * 取消请求
	 */
	public void cancel() {
		// Affects only requests still pending in this TYPE_MESSAGE queue; Volley delivers neither
		// callback for the requests it cancels.
		mRequestQueue.cancelAll(TAG);
	}
}
