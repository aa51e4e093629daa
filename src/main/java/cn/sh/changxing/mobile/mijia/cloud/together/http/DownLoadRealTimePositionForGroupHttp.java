/*
 * Fetches current positions for a group from the server, posting a
 * DownLoadRealTimePositionForGroupRequest. The parsed DownLoadRealTimePositionForGroupResponses
 * goes to IOnRespReceiveDownLoadRealTimePositionForGroupListener. The caller constructs the
 * object, gives it a listener, and calls start(); one of the two listener methods runs when the
 * reply or an error comes back. cancel() drops requests that are still pending, matched by the
 * class-name tag. The listener field is read by both callbacks without a check, so it must be set
 * before start() can produce a result.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.DownLoadRealTimePositionForGroupRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.DownLoadRealTimePositionForGroupResponses;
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

public class DownLoadRealTimePositionForGroupHttp {

	private static MyLogger logger = MyLogger
			.getLogger(DownLoadRealTimePositionForGroupHttp.class.getSimpleName());
   
	
    private Context mContext;
	private RequestQueue mRequestQueue;
	private IOnRespReceiveDownLoadRealTimePositionForGroupListener mOnRespReceiveListener;
	/**
	 * Tag built from the class name and set on every request from start(), which cancel() uses to
	 * withdraw them.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	
	/**
	 * Leaves the listener null; set it with setReqResultListener before calling start().
	 */
	public DownLoadRealTimePositionForGroupHttp(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
	}
	
	public DownLoadRealTimePositionForGroupHttp(Context context, IOnRespReceiveDownLoadRealTimePositionForGroupListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(RequestQueueFactory.RequestQueueType.TYPE_MESSAGE, 1);
		mContext = context;
		mOnRespReceiveListener = listener;
	}
	

	/**
	 * Success receives only the parsed body. Failure receives the server head, or null when Volley
	 * reports an error.
	 */
	public interface IOnRespReceiveDownLoadRealTimePositionForGroupListener {
		public void onSuccessDownLoadRealTimePositionForGroup(DownLoadRealTimePositionForGroupResponses resp);
		public void onFailDownLoadRealTimePositionForGroup(ResponseHead head); // 失败
	}
	
	public void setReqResultListener(
			IOnRespReceiveDownLoadRealTimePositionForGroupListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * The URL is the base resource followed by the group-position path and is logged at info
	 * level. The request is wrapped in an HttpEntityRequest and posted with the common headers.
	 * Jackson parses the reply through the TypeReference into
	 * HttpEntityResponse<DownLoadRealTimePositionForGroupResponses>.
	 */
	public void start(DownLoadRealTimePositionForGroupRequest request) {
		String uri = mContext.getResources().getString(
				R.string.url_tsp_local)
				+ mContext.getResources().getString(
						R.string.url_down_load_group_pos);
		logger.i("uri==" + uri);
		HttpEntityRequest<DownLoadRealTimePositionForGroupRequest> requestEntity = new HttpEntityRequest<DownLoadRealTimePositionForGroupRequest>();
		requestEntity.setBody(request);
		logger.d(requestEntity.toString());
		JacksonRequest<HttpEntityResponse<DownLoadRealTimePositionForGroupResponses>> jacksonRequest = new JacksonRequest<HttpEntityResponse<DownLoadRealTimePositionForGroupResponses>>(
				Request.Method.POST, uri, requestEntity,
				new TypeReference<HttpEntityResponse<DownLoadRealTimePositionForGroupResponses>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				new BaseResponseListener<HttpEntityResponse<DownLoadRealTimePositionForGroupResponses>>() {

					@Override
					public void onBaseResponse(
							HttpEntityResponse<DownLoadRealTimePositionForGroupResponses> resp) {
						// The whole reply, head and body, is logged before the result code is
						// checked.
						logger.d(resp.toString());
						ResponseHead resHead = resp.getHead();
						// Comparing from the "0" literal means a head with a null result code
						// takes the failure branch instead of throwing.
						if ("0".equals(resp.getHead().getResCode())) {
							// Only the body is handed on; the request is not returned, so a
							// listener that needs to match replies to requests must track that
							// itself.
							mOnRespReceiveListener
									.onSuccessDownLoadRealTimePositionForGroup(resp.getBody());
						} else {
							mOnRespReceiveListener.onFailDownLoadRealTimePositionForGroup(resHead);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						logger.d("onErrorResponse:" + error.toString());
						// A null head marks a network, timeout or parse failure reported by Volley
						// instead of a server result code.
						mOnRespReceiveListener.onFailDownLoadRealTimePositionForGroup(null);
					}
				});
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}

	/**
	 * Cancels requests tagged with TAG that are still pending in the queue; Volley then delivers
	 * neither callback for them.
	 */
	public void cancel(){
		mRequestQueue.cancelAll(TAG);
	}
}
