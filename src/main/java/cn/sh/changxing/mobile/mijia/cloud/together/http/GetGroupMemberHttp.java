/*
 * Posts a GetGroupUserInfoRequest to the url_get_group_member endpoint and reports the outcome to
 * an IOnRespReceiveGetGroupUserInfoListener. The success callback captures the request object and
 * returns its group ID together with the parsed body, so a caller with several lookups in flight
 * can tell the replies apart. Server result code "0" counts as success, any other code reports the
 * head, and a Volley error reports null. A listener must be in place before start, since both
 * callbacks call it without a null check. cancel removes this class's pending requests from the
 * TYPE_SHARE queue.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetGroupUserInfoRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetGroupUserInfoResponse;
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
 * 获取用户信息
 * 
 * 
 */
public class GetGroupMemberHttp {
	private static MyLogger logger = MyLogger.getLogger("GetGroupUserInfoHttp");
	private RequestQueue mRequestQueue;
	private final String TAG = this.getClass().getSimpleName().toString();
	private Context mContext;
	private IOnRespReceiveGetGroupUserInfoListener mOnRespReceiveListener;

	/**
	 * 获取群接口回调
	 * 
	 */
	public interface IOnRespReceiveGetGroupUserInfoListener {
		/**
		 * requestgroupId is taken from the request object that produced this reply, not from the
		 * response body.
		 */
		void onGetGroupUserInfoSuccess(GetGroupUserInfoResponse response,
				String requestgroupId);

		void onGetGroupUserInfoFail(ResponseHead head);
	}

	/**
	 * 构造方法 ，初始化获取群请求队列、上下文内容
	 * 
	 * @param context
	 *            应用上下文
	 */
	public GetGroupMemberHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueType.TYPE_SHARE, 1);
		mContext = context;
	}

	/**
	 * 构造方法 ，初始化获取群请求队列、上下文内容
	 * 
	 * @param context
	 *            应用上下文
	 */
	public GetGroupMemberHttp(Context context,
			IOnRespReceiveGetGroupUserInfoListener l) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueType.TYPE_SHARE, 1);
		mContext = context;
		mOnRespReceiveListener = l;
	}

	/**
	 * 设置接口回调
	 * 
	 * @param l
	 *            监听器
	 */
	public void setReqResultListener(IOnRespReceiveGetGroupUserInfoListener l) {
		// The callbacks read this field when a reply arrives, so replacing it redirects replies
		// that are still in flight.
		mOnRespReceiveListener = l;
	}

	/**
	 * 请求方法
	 * 
	 */
	public void start(final GetGroupUserInfoRequest request) {
		// The base and endpoint resources are joined with no separator added.
		String uri = new StringBuilder(mContext.getResources().getString(
				R.string.url_tsp_local)).append(
				mContext.getResources()
						.getString(R.string.url_get_group_member)).toString();
		logger.i("-------------获取用户信息------:" + uri);

		HttpEntityRequest<GetGroupUserInfoRequest> requestEntity = new HttpEntityRequest<GetGroupUserInfoRequest>();
		requestEntity.setBody(request);
		Log.d(TAG, requestEntity.toString());
		// The anonymous TypeReference keeps the full generic type so Jackson can build
		// HttpEntityResponse with a GetGroupUserInfoResponse body.
		JacksonRequest<HttpEntityResponse<GetGroupUserInfoResponse>> getUserInfoRequest = new JacksonRequest<HttpEntityResponse<GetGroupUserInfoResponse>>(
				com.android.volley.Request.Method.POST,
				uri,
				requestEntity,
				new TypeReference<HttpEntityResponse<GetGroupUserInfoResponse>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<GetGroupUserInfoResponse>>() {

					@Override
					public void onBaseResponse(
							HttpEntityResponse<GetGroupUserInfoResponse> resp) {
						logger.i("resp====="+resp.toString());
						ResponseHead resHead = resp.getHead();
						// Only "0" is success; calling equals on the literal keeps a null code on
						// the failure path.
						if ("0".equals(resHead.getResCode())) {
							mOnRespReceiveListener.onGetGroupUserInfoSuccess(
									resp.getBody(),request.getGroupId());
						} else {
							mOnRespReceiveListener.onGetGroupUserInfoFail(resHead);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse:" + error.toString());
						// A null head signals a Volley-level failure, with no server head
						// available.
						mOnRespReceiveListener.onGetGroupUserInfoFail(null);
					}
				});
		// cancel matches requests by this tag, which is the same simple name held in TAG.
		getUserInfoRequest
				.setTag(this.getClass().getSimpleName().toString());
		mRequestQueue.add(getUserInfoRequest);
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}

}
