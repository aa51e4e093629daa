/*
 * Requests group information with a POST that has an empty body and hands the result to an
 * IOnRespReceiveGetGroupInfoListener. A listener must be set, through the two-argument constructor
 * or setReqResultListener, before start is called, because both reply callbacks invoke it without
 * a null check. start sends an EmptyBody wrapped in HttpEntityRequest to the url_tsp_local base
 * plus the url_get_group_list path on the TYPE_SHARE queue. Result code "0" delivers the parsed
 * body, any other code delivers the head, and a Volley error delivers null. cancel removes pending
 * requests tagged with the class's simple name.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetGroupInfoResponse;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.RequestQueueFactory.RequestQueueType;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

/**
 * 获取我的群列表
 * 
 * 
 */
public class GetGroupInfoHttp {
	private static MyLogger logger = MyLogger.getLogger("GetGroupInfoHttp");
	private RequestQueue mRequestQueue;
	/**
	 * Holds the class's simple name. start sets the same name as the request tag, and cancel
	 * matches requests by it.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	private Context mContext;
	private IOnRespReceiveGetGroupInfoListener mOnRespReceiveListener;

	/**
	 * 获取我的群接口回调
	 *
	 * 
	 */
	public interface IOnRespReceiveGetGroupInfoListener {
		void onGetGroupInfoSuccess(GetGroupInfoResponse response);

		void onGetGroupInfoFail(ResponseHead head);
	}

	/**
	 * 构造方法 ，初始化获取我的群请求队列、上下文内容
	 * 
	 * @param context
	 *            应用上下文
	 */
	public GetGroupInfoHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueType.TYPE_SHARE, 1);
		mContext = context;
	}

	/**
	 * 构造方法 ，初始化获取我的群请求队列、上下文内容
	 * 
	 * @param context
	 *            应用上下文
	 */
	public GetGroupInfoHttp(Context context,
			IOnRespReceiveGetGroupInfoListener l) {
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
	public void setReqResultListener(IOnRespReceiveGetGroupInfoListener l) {
		// The callbacks read this field when a reply arrives, so a reply still in flight when the
		// listener is replaced goes to the new listener.
		mOnRespReceiveListener = l;
	}

	/**
	 * 请求方法
	 * 
	 */
	public void start() {
		String uri = new StringBuilder(mContext.getResources().getString(
				R.string.url_tsp_local)).append(
				mContext.getResources().getString(R.string.url_get_group_list))
				.toString();
		// The endpoint takes no parameters, but the envelope still needs a body, so an EmptyBody
		// fills that slot.
		EmptyBody emptyBody = new EmptyBody();
		HttpEntityRequest<EmptyBody> requestEntity = new HttpEntityRequest<EmptyBody>();
		requestEntity.setBody(emptyBody);
		logger.i("---获取群信息请求------:" + requestEntity.toString());

		// The anonymous TypeReference keeps the generic type at runtime, so Jackson can parse the
		// reply into HttpEntityResponse with a GetGroupInfoResponse body.
		JacksonRequest<HttpEntityResponse<GetGroupInfoResponse>> getGroupInfoRequest = new JacksonRequest<HttpEntityResponse<GetGroupInfoResponse>>(
				com.android.volley.Request.Method.POST,
				uri,
				requestEntity,
				new TypeReference<HttpEntityResponse<GetGroupInfoResponse>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<GetGroupInfoResponse>>() {
					@Override
					public void onBaseResponse(
							HttpEntityResponse<GetGroupInfoResponse> resp) {
						logger.d("--获取群信息应答--" + resp.toString());
						ResponseHead resHead = resp.getHead();
						// Only "0" is success; calling equals on the literal keeps a null code on
						// the failure path.
						if ("0".equals(resHead.getResCode())) {
							mOnRespReceiveListener.onGetGroupInfoSuccess(resp
									.getBody());
						} else {
							mOnRespReceiveListener.onGetGroupInfoFail(resHead);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse:" + error.toString());
						// A null head marks a Volley-level failure, as opposed to a server result
						// code.
						mOnRespReceiveListener.onGetGroupInfoFail(null);
					}
				});
		getGroupInfoRequest.setTag(this.getClass().getSimpleName().toString());
		mRequestQueue.add(getGroupInfoRequest);
	}

	/**
	 * 取消请求
	 */
	public void cancel() {
		// Acts only on requests still pending in this TYPE_SHARE queue; Volley delivers neither
		// callback for the requests it cancels.
		mRequestQueue.cancelAll(TAG);
	}

}
