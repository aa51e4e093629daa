/*
 * Sends one POST per start call to fetch group chat data and reports the outcome through
 * OnRespReceiveGetGroupChatListListener. start builds the URL from two string resources, wraps the
 * caller's request in an HttpEntityRequest, and adds a JacksonRequest to the Volley queue chosen
 * in the constructor. Volley later runs either the response or the error callback. A reply whose
 * head result code is "0" goes to onSuccessGetGroupChatList with its body, any other code goes to
 * onFailGetGroupChatList with the head, and a Volley error goes there with null. cancel drops
 * still-pending requests that carry the tag.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetGroupChatListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetGroupChatListResponse;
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
 * 自定义HTTP方式—获取群消息
 *
 */
public class GetGroupChatListHttp {
	/**
	 * Static, so every instance tags its requests with the same string, and cancel also removes
	 * requests that other instances added to the same queue.
	 */
	private static final String TAG = GetGroupChatListHttp.class.getSimpleName();
	private static MyLogger logger = MyLogger.getLogger("GetGroupChatListHttp");
	private RequestQueue mRequestQueue;
	private Context mContext;
	/**
	 * Stays null with the one-argument constructor; both callbacks check for that and then only
	 * log.
	 */
	private OnRespReceiveGetGroupChatListListener mOnRespReceiveListener;
	
	public interface OnRespReceiveGetGroupChatListListener {
		void onSuccessGetGroupChatList(GetGroupChatListResponse response);
		void onFailGetGroupChatList(ResponseHead head);
	}
	
	/**
	 * Without a listener, any reply is logged and otherwise ignored, so use the other constructor
	 * to receive results.
	 */
	public GetGroupChatListHttp(Context mContext) {
		this.mContext = mContext;
		// This constructor takes the TYPE_MESSAGE queue while the two-argument one takes
		// TYPE_TOGETHER, so the constructor chosen decides which queue carries the request and
		// which queue cancel acts on.
		mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(
				RequestQueueType.TYPE_MESSAGE, 1);
	}
	
	public GetGroupChatListHttp(Context mContext, OnRespReceiveGetGroupChatListListener listener) {
		this.mContext = mContext;
		this.mOnRespReceiveListener = listener;
		mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(
				RequestQueueType.TYPE_TOGETHER, 1);
	}
	
	public void start(GetGroupChatListRequest request) {
		// The url_tsp_local base and the url_get_group_chat path are joined with no separator
		// added, so the resources must supply any slash.
		String uri = new StringBuilder(mContext.getResources().getString(R.string.url_tsp_local)).append(mContext
						.getResources().getString(R.string.url_get_group_chat)).toString();
		HttpEntityRequest<GetGroupChatListRequest> requestEntity = new HttpEntityRequest<GetGroupChatListRequest>();
		requestEntity.setBody(request);
		logger.i(requestEntity.toString());
		// The anonymous TypeReference subclass keeps the full generic type at runtime, so Jackson
		// can parse the reply into an HttpEntityResponse whose body is a GetGroupChatListResponse.
		JacksonRequest<HttpEntityResponse<GetGroupChatListResponse>> jacksonRequest = new JacksonRequest<HttpEntityResponse<GetGroupChatListResponse>>(
				com.android.volley.Request.Method.POST,
				uri,
				requestEntity,
				new TypeReference<HttpEntityResponse<GetGroupChatListResponse>>() {
				},
				HttpUtils.getCommHttpHeader(mContext),
				mContext,  new BaseResponseListener<HttpEntityResponse<GetGroupChatListResponse>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<GetGroupChatListResponse>  resp) {
						Log.d(TAG, resp.toString());
						if (mOnRespReceiveListener == null) {
							return;
						}
                        ResponseHead resHead = resp.getHead();
                        // Only result code "0" counts as success; calling equals on the literal
                        // sends a null code down the failure path instead of throwing.
                        if ("0".equals(resHead.getResCode())) {
                        	 mOnRespReceiveListener.onSuccessGetGroupChatList(resp.getBody());
						}else {
							mOnRespReceiveListener.onFailGetGroupChatList(resHead);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse:" + error.toString());
						if (mOnRespReceiveListener != null) {
							// A null head tells the listener that the failure came from Volley
							// rather than from a server result code, so listeners must allow for
							// it.
							mOnRespReceiveListener.onFailGetGroupChatList(null);
						}
					}
				});
		// cancel finds this request only through this tag.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	
	public void cancel() {
		mRequestQueue.cancelAll(TAG);
	}
}
