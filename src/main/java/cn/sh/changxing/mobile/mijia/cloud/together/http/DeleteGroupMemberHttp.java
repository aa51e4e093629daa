/*
 * Posts an OperatingGroupMemberRequest to the server's delete-group-member path and reports the
 * result through IOnRespReceiveDeleteGroupMemberListener. A caller creates the object with a
 * Context, supplies a listener, and calls start(). The response callbacks then pick success or
 * failure from the head's result code, and cancel() withdraws any request still tagged with the
 * class name. The reply carries an EmptyBody, so success hands back only the code. The path
 * resource is url_delete_group_member, the same one DelGroupMemberHttp reads.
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

public class DeleteGroupMemberHttp {

	private Context mContext;

	private static MyLogger logger = MyLogger.getLogger(DeleteGroupMemberHttp.class
			.getSimpleName());

	private RequestQueue mRequestQueue;

	private IOnRespReceiveDeleteGroupMemberListener mOnRespReceiveListener;

	/**
	 * Tag derived from the class name and set on each queued request, so cancel() can select them.
	 */
	private final String TAG = this.getClass().getSimpleName()
			.toString();


	/**
	 * Only fetches the queue and keeps the Context; the listener stays null and must be provided
	 * through setReqResultListener before start() gets a reply.
	 */
	public DeleteGroupMemberHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
	}
	
	public DeleteGroupMemberHttp(Context context,
			IOnRespReceiveDeleteGroupMemberListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = listener;
	}

	/**
	 * onSuccessDeleteGroupMember receives the result code, which is always "0" from start().
	 * onFailDeleteGroupMember receives the server head, or null when the request failed below the
	 * server protocol.
	 */
	public interface IOnRespReceiveDeleteGroupMemberListener {
		
		void onSuccessDeleteGroupMember(String resCode);

		void onFailDeleteGroupMember(ResponseHead head); // 失败
	}
	
	public void setReqResultListener(
			IOnRespReceiveDeleteGroupMemberListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * Concatenates the base URL and path resources, wraps the request in an HttpEntityRequest, and
	 * queues a POST with the common headers. Jackson parses the reply into
	 * HttpEntityResponse<EmptyBody> through the TypeReference; the call returns right away.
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
						// A code of "0" goes to the success callback. Any other value, such as
						// "3", is logged and its head goes to onFailDeleteGroupMember so the
						// caller can read the code.
						if (resCode.equals("0")) {
							mOnRespReceiveListener.onSuccessDeleteGroupMember(
									resCode);

						} else {
							logger.e("---------------------------receive error code:"
									+ resCode);
							mOnRespReceiveListener.onFailDeleteGroupMember(resHead);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());

						// No head exists for a VolleyError, so null is passed; the listener must
						// tell this case apart from a server error head.
						mOnRespReceiveListener.onFailDeleteGroupMember(null);
					}
				});
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	
	/**
	 * Volley cancels every request still carrying TAG in this queue, and their listeners are not
	 * called.
	 */
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}
}
