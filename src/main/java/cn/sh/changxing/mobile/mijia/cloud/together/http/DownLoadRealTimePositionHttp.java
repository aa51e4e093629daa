/*
 * Downloads real-time position data by posting a DownLoadRealTimePositionRequest to the
 * url_down_load_pos path. It hands the parsed DownLoadRealTimePositionResponses or a failure to
 * IOnRespReceiveDownLoadRealTimePositionListener. The caller sequence is construct, provide a
 * listener, call start(), then wait for the callback; cancel() removes still-pending requests that
 * carry the class-name tag. The listener field is shared by both response callbacks and used
 * without a null check, so it has to be assigned before any reply is delivered.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.DownLoadRealTimePositionRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.DownLoadRealTimePositionResponses;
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

public class DownLoadRealTimePositionHttp {

	private static MyLogger logger = MyLogger.getLogger(DownLoadRealTimePositionHttp.class
			.getSimpleName());
   
    private Context mContext;
	private RequestQueue mRequestQueue;
	private IOnRespReceiveDownLoadRealTimePositionListener mOnRespReceiveListener;
	/**
	 * Class-name tag stamped on each request so cancel() can locate them in the shared queue.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	
	/**
	 * The listener is left null here; setReqResultListener must be called before start() gets its
	 * reply.
	 */
	public DownLoadRealTimePositionHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
	}
	
	public DownLoadRealTimePositionHttp(Context context, IOnRespReceiveDownLoadRealTimePositionListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = listener;
	}
	

	/**
	 * onSuccessDownLoadRealTimePosition gets the parsed body alone. onFailDownLoadRealTimePosition
	 * gets the server head, or null for a Volley error.
	 */
	public interface IOnRespReceiveDownLoadRealTimePositionListener {

		public void onSuccessDownLoadRealTimePosition(DownLoadRealTimePositionResponses resp);

		public void onFailDownLoadRealTimePosition(ResponseHead head); // 失败
	}
	
	public void setReqResultListener(
			IOnRespReceiveDownLoadRealTimePositionListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * Appends the position path resource to the base URL and logs the result. It wraps the request
	 * in an HttpEntityRequest and queues a POST with the common headers. The TypeReference lets
	 * Jackson build HttpEntityResponse<DownLoadRealTimePositionResponses> from the JSON reply.
	 */
	public void start(DownLoadRealTimePositionRequest request) {
		String uri = mContext.getResources().getString(
				R.string.url_tsp_local)
				+ mContext.getResources().getString(
						R.string.url_down_load_pos);
		logger.i("uri==" + uri);
		HttpEntityRequest<DownLoadRealTimePositionRequest> requestEntity = new HttpEntityRequest<DownLoadRealTimePositionRequest>();
		requestEntity.setBody(request);
		logger.d(requestEntity.toString());
		JacksonRequest<HttpEntityResponse<DownLoadRealTimePositionResponses>> jacksonRequest = new JacksonRequest<HttpEntityResponse<DownLoadRealTimePositionResponses>>(
				Request.Method.POST, uri, requestEntity,
				new TypeReference<HttpEntityResponse<DownLoadRealTimePositionResponses>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<DownLoadRealTimePositionResponses>>() {

					@Override
					public void onBaseResponse(
							HttpEntityResponse<DownLoadRealTimePositionResponses> resp) {
						logger.d(resp.toString());
						ResponseHead resHead = resp.getHead();
						// The literal-first comparison sends a null result code to the failure
						// branch; only exactly "0" reaches success.
						if ("0".equals(resp.getHead().getResCode())) {
							mOnRespReceiveListener
									.onSuccessDownLoadRealTimePosition(resp.getBody());
						} else {
							// Non-zero codes pass the head itself, so the listener can read the
							// server's code, for example "2".
							mOnRespReceiveListener.onFailDownLoadRealTimePosition(resHead);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						// Volley errors carry no head, so null is passed; listeners must check for
						// it before reading the head.
						mOnRespReceiveListener.onFailDownLoadRealTimePosition(null);
					}
				});
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}

	/**
	 * Withdraws queued or in-flight requests tagged TAG; Volley does not deliver callbacks for
	 * requests it has cancelled.
	 */
	public void cancel(){
		mRequestQueue.cancelAll(TAG);
	}
}
