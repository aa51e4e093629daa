/*
 * Sends a create-group request to the server through a Volley queue and reports the outcome
 * through IOnRespReceiveCreateGroupListener. A caller builds the object with a Context, sets a
 * listener, calls start() with a CreateGroupRequest, and later gets onSuccessCreateGroup or
 * onFailCreateGroup. cancel() removes pending requests by the class tag. Both response callbacks
 * read the shared listener field without a null check, so the listener has to be set before a
 * reply can arrive. It can be set through the constructor or through setReqResultListener.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.CreateGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.CreateGroupResponse;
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

public class CreateGroupHttp {

	private Context mContext;

	private static MyLogger logger = MyLogger.getLogger(CreateGroupHttp.class
			.getSimpleName());

	private RequestQueue mRequestQueue;

	private IOnRespReceiveCreateGroupListener mOnRespReceiveListener;

	/**
	 * Tag put on each request that start() queues, so cancel() can find them again in the shared
	 * queue.
	 */
	private final String TAG = this.getClass().getSimpleName()
			.toString();

	/**
	 * Gets the message queue from the factory and stores the listener at once; the one-argument
	 * constructor below leaves the listener null until setReqResultListener is called.
	 */
	public CreateGroupHttp(Context context,
			IOnRespReceiveCreateGroupListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = listener;
	}
	
	public CreateGroupHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
	}

	public interface IOnRespReceiveCreateGroupListener {
		
		void onSuccessCreateGroup(CreateGroupResponse response, CreateGroupRequest request);

		void onFailCreateGroup(ResponseHead head); // 失败
	}
	
	public void setReqResultListener(
			IOnRespReceiveCreateGroupListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * Joins the base and path string resources into the URL and wraps the request as the body of
	 * an HttpEntityRequest. It posts it with the common headers, and the TypeReference lets
	 * Jackson parse the reply as HttpEntityResponse<CreateGroupResponse>. The method returns as
	 * soon as the request is queued; results come later through the listener.
	 */
	public void start(final CreateGroupRequest request) {

		String url_pre = mContext.getString(R.string.url_tsp_local);
		String url_end = mContext.getString(R.string.url_create_group);
		String uri = url_pre + url_end;
		HttpEntityRequest<CreateGroupRequest> requestEntity = new HttpEntityRequest<CreateGroupRequest>();
		requestEntity.setBody(request);
		logger.d(requestEntity.toString());
		JacksonRequest<HttpEntityResponse<CreateGroupResponse>> jacksonRequest = new JacksonRequest<HttpEntityResponse<CreateGroupResponse>>(
				Request.Method.POST, uri, requestEntity,
				new TypeReference<HttpEntityResponse<CreateGroupResponse>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<CreateGroupResponse>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<CreateGroupResponse> response) {

						// The head carries the server result code; the body holds the created
						// group's data only when that code means success.
						ResponseHead resHead = response.getHead();
						String resCode = resHead.getResCode();
						logger.d("receive response："
								+ response.toString());
						// Only the code "0" counts as success; any other code, for example "5",
						// takes the else branch and hands the whole head to onFailCreateGroup.
						if (resCode.equals("0")) {

							// The original request is handed back beside the parsed body; the
							// anonymous class can read it because the parameter is final.
							mOnRespReceiveListener.onSuccessCreateGroup(
									response.getBody(), request);

						} else {
							logger.e("---------------------------receive error code:"
									+ resCode);
							mOnRespReceiveListener.onFailCreateGroup(resHead);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());

						// A null head tells the listener that the failure came from Volley
						// (network, timeout or parsing), not from a server result code.
						mOnRespReceiveListener.onFailCreateGroup(null);
					}
				});
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	
	/**
	 * Volley drops requests with this tag that are still queued or in flight and does not deliver
	 * their callbacks.
	 */
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}
}
