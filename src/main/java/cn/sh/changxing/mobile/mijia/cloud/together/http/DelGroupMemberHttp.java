/*
 * Asks the server to remove a member from a group by posting an OperatingGroupMemberRequest, and
 * reports the result through IOnRespReceiveDelGroupMemberListener. The flow is construct, set a
 * listener, call start(), then receive a success or failure callback; cancel() drops pending
 * requests tagged with the class name. The reply body is EmptyBody, so only the head's result code
 * matters. The request path comes from the url_delete_group_member resource, the same one
 * DeleteGroupMemberHttp uses.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.OperatingGroupMemberRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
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

public class DelGroupMemberHttp {

	private Context mContext;

	private static MyLogger logger = MyLogger.getLogger(DelGroupMemberHttp.class
			.getSimpleName());

	private RequestQueue mRequestQueue;

	private IOnRespReceiveDelGroupMemberListener mOnRespReceiveListener;

	/**
	 * Class-name tag shared by every request this object queues; cancel() matches on it.
	 */
	private final String TAG = this.getClass().getSimpleName()
			.toString();


	/**
	 * Leaves the listener null. Both callbacks in start() call it directly, so
	 * setReqResultListener must run before a reply arrives.
	 */
	public DelGroupMemberHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
	}
	
	public DelGroupMemberHttp(Context context,
			IOnRespReceiveDelGroupMemberListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = listener;
	}

	/**
	 * On success the listener gets only the result code, which is always "0" when called from
	 * start(). On failure it gets the server head, or null when Volley itself failed.
	 */
	public interface IOnRespReceiveDelGroupMemberListener {
		
		void onSuccessDelGroupMember(String resCode);

		void onFailDelGroupMember(ResponseHead head); // 失败
	}
	
	public void setReqResultListener(
			IOnRespReceiveDelGroupMemberListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * Builds the URL from the base and path resources, puts the request in an HttpEntityRequest
	 * body and queues a JSON POST with the common headers. The TypeReference with EmptyBody lets
	 * Jackson parse a reply that has a head but no payload.
	 */
	public void start(final OperatingGroupMemberRequest request) {

		String url_pre = mContext.getString(R.string.url_tsp_local);
		String url_end = mContext.getString(R.string.url_delete_group_member);
		String uri = url_pre + url_end;
		HttpEntityRequest<OperatingGroupMemberRequest> requestEntity = new HttpEntityRequest<OperatingGroupMemberRequest>();
		requestEntity.setBody(request);
		logger.d(requestEntity.toString());
		JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				Request.Method.POST, uri, requestEntity,
				new TypeReference<HttpEntityResponse<EmptyBody>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<EmptyBody> response) {

						ResponseHead resHead = response.getHead();
						String resCode = resHead.getResCode();
						logger.d("receive response："
								+ response.toString());
						// Success is exactly the code "0"; any other code is logged at error level
						// and its head is passed on unchanged.
						if (resCode.equals("0")) {
							mOnRespReceiveListener.onSuccessDelGroupMember(
									resCode);

						} else {
							logger.e("---------------------------receive error code:"
									+ resCode);
							mOnRespReceiveListener.onFailDelGroupMember(resHead);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());

						// A null head marks a Volley-level failure, such as no connection, a
						// timeout or an unparsable reply, so listeners must check for null before
						// reading the head.
						mOnRespReceiveListener.onFailDelGroupMember(null);
					}
				});
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	
	/**
	 * Removes requests tagged with TAG from the queue; Volley delivers neither callback for a
	 * cancelled request.
	 */
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}
}
