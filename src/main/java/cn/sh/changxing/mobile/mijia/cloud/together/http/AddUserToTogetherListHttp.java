/*
 * Sends an add-team-member request to the server and reports the outcome to one listener. start
 * wraps the AddUserToTogetherListRequest in an HttpEntityRequest, logs the URL, POSTs it through
 * Volley and tags it so cancel can drop it. A response head with resCode "0" calls
 * onSuccessAddUserToTogether; any other code calls onFailAddUserToTogether with that head, and a
 * Volley error calls it with null. The listener must be set, through the constructor or
 * setReqResultListener, before any response arrives, because the callbacks call it directly.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.AddUserToTogetherListRequest;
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

public class AddUserToTogetherListHttp {
	/**
	 * The tag is the simple class name shared by every instance, so cancel() also removes requests
	 * from other instances on the same queue.
	 */
	private final String TAG = getClass().getSimpleName().toString();
	private static MyLogger logger = MyLogger
			.getLogger(AddUserToTogetherListHttp.class.getSimpleName());
	private RequestQueue mRequestQueue;
	private IOnRespReceiveAddUserToTogetherListener mOnRespReceiveListener;
	private Context mContext;

	/** 回调接口 */
	public interface IOnRespReceiveAddUserToTogetherListener {
		void onSuccessAddUserToTogether(String resCode);

		void onFailAddUserToTogether(ResponseHead resHead);
	}

	// ---------------------------构造/注册---------------------------

	public AddUserToTogetherListHttp(Context context) {

		// This constructor sets no listener; call setReqResultListener before starting a request
		// whose result must be delivered.
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
	}

	public AddUserToTogetherListHttp(Context context,
			IOnRespReceiveAddUserToTogetherListener l) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = l;

	}

	public void setReqResultListener(IOnRespReceiveAddUserToTogetherListener l) {
		mOnRespReceiveListener = l;
	}

	// ---------------------------AddUserToTogetherListRequest（添加成员）---------------------------
	public void start(AddUserToTogetherListRequest request) {
		// Full URL is the url_tsp_local base followed by the url_add_team_member path, both read
		// from resources.
		String uri = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_add_team_member);
		logger.i("uri==" + uri);
		HttpEntityRequest<AddUserToTogetherListRequest> requestEntity = new HttpEntityRequest<AddUserToTogetherListRequest>();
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
						// Only the code "0" means success, and that "0" string is what the success
						// callback receives.
						if (resCode.equals("0")) {
							mOnRespReceiveListener
									.onSuccessAddUserToTogether(resCode);
						} else {
							logger.e("---------------------------receive error code:"
									+ resCode);
							mOnRespReceiveListener
									.onFailAddUserToTogether(resHead);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						// A null head marks a Volley-level failure, as opposed to a server reply
						// carrying an error code.
						mOnRespReceiveListener.onFailAddUserToTogether(null);
					}
				});
		jacksonRequest.setTag(TAG);
		// Queued asynchronously; the listener hears the result later through one of the callbacks
		// above.
		mRequestQueue.add(jacksonRequest);
	}

	public void cancel() {
		// Cancels every request on this queue tagged with TAG, pending or in flight.
		mRequestQueue.cancelAll(TAG);
	}
}
