/*
 * Sends an add-group-member request to the server and reports the outcome to one listener. start
 * wraps the OperatingGroupMemberRequest in an HttpEntityRequest, POSTs it through Volley to a URL
 * built from two string resources, and tags it so cancel can drop it. A response head with resCode
 * "0" calls onSuccessAddGroupMember; any other code calls onFailAddGroupMember with that head, and
 * a Volley error calls it with null. A listener must be set, through the constructor or
 * setReqResultListener, before any response arrives, because the callbacks call it directly.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.OperatingGroupMemberRequest;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.RequestQueueFactory.RequestQueueType;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class AddGroupMemberHttp {
	/**
	 * The tag is the simple class name, so every instance shares it; cancel() therefore also drops
	 * requests queued by other instances on the same queue.
	 */
	private final String TAG = getClass().getSimpleName().toString();
	private static MyLogger logger = MyLogger.getLogger(AddGroupMemberHttp.class
			.getSimpleName());
	private RequestQueue mRequestQueue;
	private IOnRespReceiveAddGroupMemberListener mOnRespReceiveListener;
	private Context mContext;

	/** 回调接口 */
	public interface IOnRespReceiveAddGroupMemberListener {

		void onSuccessAddGroupMember(String resCode);

		void onFailAddGroupMember(ResponseHead resHead);
	}

	// ---------------------------构造/注册---------------------------

	public AddGroupMemberHttp(Context context) {

		// This constructor leaves the listener null, so setReqResultListener has to be called
		// before a response comes back.
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
	}

	public AddGroupMemberHttp(Context context,
			IOnRespReceiveAddGroupMemberListener l) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = l;

	}

	public void setReqResultListener(IOnRespReceiveAddGroupMemberListener l) {
		mOnRespReceiveListener = l;
	}

	// ---------------------------发送Operating Group Member Request（添加群组成员）---------------------------
	public void start(OperatingGroupMemberRequest request) {

		// Full URL is the url_tsp_local base followed by the url_add_group_member path.
		String uri = mContext.getString(R.string.url_tsp_local)
				+ mContext.getString(R.string.url_add_group_member);
		HttpEntityRequest<OperatingGroupMemberRequest> requestEntity = new HttpEntityRequest<OperatingGroupMemberRequest>();
		requestEntity.setBody(request);

		logger.d(requestEntity.toString());
		JacksonRequest<HttpEntityResponse<EmptyBody>> jacksonRequest = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				Method.POST, uri, requestEntity,
				new TypeReference<HttpEntityResponse<EmptyBody>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {

					@Override
					public void onBaseResponse(
							HttpEntityResponse<EmptyBody> response) {
						ResponseHead resHead = response.getHead();
						String resCode = resHead.getResCode();
						logger.d("receive response：" + response.toString());
						// Only the code "0" counts as success, and the listener receives that same
						// "0" string.
						if (resCode.equals("0")) {
							mOnRespReceiveListener
									.onSuccessAddGroupMember(resCode);
						} else {
							logger.e("---------------------------receive error code:"
									+ resCode);
							mOnRespReceiveListener.onFailAddGroupMember(resHead);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						// A null head tells the listener the failure came from Volley itself
						// rather than from a server error code.
						mOnRespReceiveListener.onFailAddGroupMember(null);
					}
				});
		jacksonRequest.setTag(TAG);
		// The request runs asynchronously; the result reaches the listener later through one of
		// the two callbacks above.
		mRequestQueue.add(jacksonRequest);
	}

	public void cancel() {
		// Cancels every request on this queue that carries TAG, whether pending or in flight.
		mRequestQueue.cancelAll(TAG);
	}

}
