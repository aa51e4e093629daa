/*
 * Fetches the team list with a JSON POST through a Volley queue and reports either the decoded
 * TogetherResponses or a failure head to one listener. The no-argument constructor uses the
 * application instance as its context. With either constructor, a listener must be present before
 * start's reply is delivered. A head code of "0" yields onSuccessTogetherList with the body, other
 * codes yield onFailTogetherList with the head, Volley errors yield it with null, and cancel
 * clears queued requests by tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.CXApplication;
import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.TogetherRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.TogetherResponses;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.RequestQueueFactory.RequestQueueType;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;
import cn.sh.changxing.module.http.log.MyLogger;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class TogetherListAccessHttp {
	/**
	 * The tag is the class name and so is shared by all instances, which means cancel removes
	 * every request of this class on the queue.
	 */
	private final String TAG = getClass().getSimpleName().toString();
	private static MyLogger logger = MyLogger.getLogger(TogetherListAccessHttp.class
			.getSimpleName());

	private RequestQueue mRequestQueue;

	private Context mContext;

	// 通知结果处理的接口
	public interface IOnRespReceiveTogetherListListener {
		public void onSuccessTogetherList(TogetherResponses com);

		public void onFailTogetherList(ResponseHead head);
	}

	private IOnRespReceiveTogetherListListener mOnRespReceiveListener;

	/**
	 * Takes the application object as its context and sets no listener, so setReqResultListener
	 * must be called before a response arrives.
	 */
	public TogetherListAccessHttp() {
		mContext = CXApplication.getInstance();
		mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(
				RequestQueueType.TYPE_MESSAGE, 1);
	}

	public TogetherListAccessHttp(Context context, IOnRespReceiveTogetherListListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = listener;
	}

	public void setReqResultListener(IOnRespReceiveTogetherListListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * 获取结伴列表
	 */
	public void start(final TogetherRequest request) {

		String uri = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_get_team_list);
		logger.i("uri==" + uri);
		// 封装request的body部分
		HttpEntityRequest<TogetherRequest> br = new HttpEntityRequest<TogetherRequest>();
		br.setBody(request);
		logger.d(br.toString());
		// The TypeReference preserves the generic response type so Jackson can build
		// HttpEntityResponse<TogetherResponses>.
		JacksonRequest<HttpEntityResponse<TogetherResponses>> req = new JacksonRequest<HttpEntityResponse<TogetherResponses>>(
				Request.Method.POST, uri, br,
				new TypeReference<HttpEntityResponse<TogetherResponses>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<TogetherResponses>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<TogetherResponses> resp) {
						logger.d(resp.toString());
						ResponseHead resHead = resp.getHead();

						// The literal-first check routes a null code to the failure branch; any
						// code other than "0" passes on the head already read above.
						if ("0".equals(resp.getHead().getResCode())) {
							mOnRespReceiveListener.onSuccessTogetherList(resp.getBody());
							// The body is logged only after the listener returns, so an exception
							// in the success callback skips this log.
							logger.i(resp.getBody());
						} else {
							mOnRespReceiveListener.onFailTogetherList(resHead);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						// A null head means a Volley failure rather than a server error code.
						mOnRespReceiveListener.onFailTogetherList(null);
					}
				});

		req.setTag(TAG);
		mRequestQueue.add(req);
	}

	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}
}
