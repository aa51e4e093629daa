/*
 * Fetches user information from the server for a GetUserInfoRequest and reports it through a
 * listener. Unlike the other request classes shown here, it takes the share-type queue from
 * RequestQueueFactory, and it posts to the endpoint built from the url_share_pic_upload path
 * resource. start() wraps the request body, enqueues a Jackson-decoded POST and routes the reply:
 * the body on result code "0", the head on any other code, and null on a transport error.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserInfoRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetUserInfoResponse;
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

public class GetUserInfoHttp {
	private final String TAG = this.getClass().getSimpleName().toString();
	/**
	 * The logger name is a fixed literal, not derived from the class, so renaming the class leaves
	 * the log name unchanged.
	 */
	private static MyLogger logger = MyLogger.getLogger("GetUserInfoHttp");
	private RequestQueue mRequestQueue;
	private Context mContext;

	/**
	 * Dereferenced in both callbacks without a null check. When the one-argument constructor is
	 * used, it has to be set before a response arrives.
	 */
	private IOnRespReceiveGetUserInfoListener mOnRespReceiveListener;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public GetUserInfoHttp(Context context) {

		// Share-type queue. cancel() only reaches requests placed on this queue.
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE,
						1);
		mContext = context;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public GetUserInfoHttp(Context context,
			IOnRespReceiveGetUserInfoListener listener) {

		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_SHARE,
						1);

		mContext = context;

		mOnRespReceiveListener = listener;
	}

	/**
	 * 设置请求响应监听
	 * 
	 * MethodName: setReqResultListener
	 * 
	 * @param listener
	 *            监听响应
	 */
	public void setReqResultListener(IOnRespReceiveGetUserInfoListener listener) {

		mOnRespReceiveListener = listener;

	}

	/**
	 * 请求服务器数据
	 * 
	 * MethodName: start
	 * 
	 * @param request
	 *            GetUserInfoRequest
	 */
	public void start(GetUserInfoRequest request) {
		// Base server address resource plus the url_share_pic_upload path resource.
		String uri = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_share_pic_upload);
		logger.i("-------------获取用户信息------:"+uri);

		// 设置请求
		HttpEntityRequest<GetUserInfoRequest> httpEntityRequest = new HttpEntityRequest<GetUserInfoRequest>();
		httpEntityRequest.setBody(request);

		Log.d(TAG, httpEntityRequest.toString());

		JacksonRequest<HttpEntityResponse<GetUserInfoResponse>> getUserInfoRequest = new JacksonRequest<HttpEntityResponse<GetUserInfoResponse>>(
				Request.Method.POST, uri, httpEntityRequest,
				new TypeReference<HttpEntityResponse<GetUserInfoResponse>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<GetUserInfoResponse>>() {
					@Override
					public void onBaseResponse(
							HttpEntityResponse<GetUserInfoResponse> resp) {

						Log.d(TAG, resp.toString());
						// Comparing against the literal first means a null result code counts as a
						// failure instead of throwing.
						if ("0".equals(resp.getHead().getResCode())) {
							mOnRespReceiveListener.onGetUserInfoSuccess(resp
									.getBody());
						} else {
							
						    // A non-zero code is reported through onGetUserInfoFail with the response head.
						    mOnRespReceiveListener.onGetUserInfoFail(resp.getHead());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse:" + error.toString());
						// null stands for "no response read", as opposed to a head carrying a
						// non-zero code.
						mOnRespReceiveListener.onGetUserInfoFail(null);
					}
				});
		// 为上面请求设置一个tag
		getUserInfoRequest.setTag(this.getClass().getSimpleName().toString());

		// The tag set just above is built the same way as TAG, and that match is what lets
		// cancel() find this request.
		mRequestQueue.add(getUserInfoRequest);

	}

	/**
	 * 关闭接口请求
	 * 
	 * MethodName: cancel
	 * 
	 */
	public void cancel() {

		mRequestQueue.cancelAll(TAG);

	}

	/**
	 * 响应监听接口<br/>
	 * 
	 */
	public interface IOnRespReceiveGetUserInfoListener {

		public void onGetUserInfoSuccess(GetUserInfoResponse resp);

		/**
		 * head is null after a transport error and non-null when the server returned a non-zero
		 * code.
		 */
		public void onGetUserInfoFail(ResponseHead head);

	}

}
