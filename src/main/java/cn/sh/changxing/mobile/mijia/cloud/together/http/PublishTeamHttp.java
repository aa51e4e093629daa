/*
 * Publishes a new team to the TSP server and reports whether it was accepted through one listener.
 * start appends the add-team path to the host string and wraps the PublishTeamRequest as the body
 * of an HttpEntityRequest. It POSTs the request with the common headers, and JacksonRequest parses
 * the reply as HttpEntityResponse<PublishTeamResponse>. A head code of "0" gives
 * onSuccessPublishTeam with the body, another code gives onFailPublishTeam with the head, and a
 * Volley error gives onFailPublishTeam with null. Each request is tagged with the class name, so
 * cancel can withdraw it while it is still pending.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.PublishTeamRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.PublishTeamResponse;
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

/**
 * 发布组队
 *
 */
public class PublishTeamHttp {
	
	private static MyLogger logger = MyLogger.getLogger(PublishTeamHttp.class.getSimpleName());
	/**
	 * All instances share this class-name tag, so cancel on any instance drops every pending
	 * publish request of this class that is on the queue.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	private RequestQueue mRequestQueue;
	private IOnRespReceivePublishTeamListener mOnRespReceiveListener;
	private Context mContext;
	
	public PublishTeamHttp(Context mContext) {
		// No listener is set here, so setReqResultListener has to run before a reply arrives,
		// since both callbacks in start call the listener without a null check.
		mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = mContext;
	}
	
	public PublishTeamHttp(Context context, IOnRespReceivePublishTeamListener li) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = context;
		this.mOnRespReceiveListener = li;
	}
	
	/**
	 * 请求数据回调
	 * @param liv
	 */
	public void setReqResultListener(IOnRespReceivePublishTeamListener liv){
		// The callbacks read this field when a reply is delivered, so a listener set here also
		// receives results of publishes that were started earlier.
		this.mOnRespReceiveListener = liv;
	}
	
	/**
	 * 请求数据
	 * @param request
	 */
	public void start(PublishTeamRequest request) {
		// 拼接请求Url
		String reqUrl = mContext.getResources().getString(R.string.url_tsp_local);
		// No separator is inserted between the host string and the add-team path, so one of the
		// two resources must already contain it.
		reqUrl+=mContext.getResources().getString(R.string.url_add_team);
		
		logger.i("uri==" + reqUrl);

		// 封装内容
		HttpEntityRequest<PublishTeamRequest> requestInfoObj = new HttpEntityRequest<PublishTeamRequest>();
		requestInfoObj.setBody(request);
		logger.d(requestInfoObj.toString());

		// 请求成功响应的监听
		BaseResponseListener<HttpEntityResponse<PublishTeamResponse>> reqSuccListener = new BaseResponseListener<HttpEntityResponse<PublishTeamResponse>>() {
			@Override
			public void onBaseResponse(HttpEntityResponse<PublishTeamResponse> response) {
				ResponseHead head = response.getHead();
				String resultCode = head.getResCode();
				logger.d("receive response："+response.toString());
				// Success means exactly the code "0"; every other code, including an empty one, is
				// handed to onFailPublishTeam together with the head.
				if (resultCode.equals("0")){
					mOnRespReceiveListener.onSuccessPublishTeam(response.getBody());
				}else{
					logger.e("---------------------------receive error code:"+resultCode);
					mOnRespReceiveListener.onFailPublishTeam(head);
				}
			}
		};

		// 请求失败响应的监听
		Response.ErrorListener reqErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				logger.d("onErrorResponse:"+volleyError.toString());
				// A null head means the request failed inside Volley rather than being rejected by
				// the server, so listeners have to check for null before they read the head.
				mOnRespReceiveListener.onFailPublishTeam(null);
			}
		};

		// 发送请求
		JacksonRequest<HttpEntityResponse<PublishTeamResponse>> jacksonRequest = 
				new JacksonRequest<HttpEntityResponse<PublishTeamResponse>>(
						Request.Method.POST, reqUrl, requestInfoObj, new TypeReference<HttpEntityResponse<PublishTeamResponse>>(){},
						HttpUtils.getCommHttpHeader(mContext), mContext, reqSuccListener, reqErrorListener);

		// The tag must be in place before add, because cancel finds requests only by this tag.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	//取消请求
	public void cancel() {
		// For pending requests that match the tag, Volley suppresses both callbacks.
		mRequestQueue.cancelAll(TAG);
	}
	
	/**
	 * Per publish request that is not cancelled, exactly one of these methods runs.
	 */
	public interface IOnRespReceivePublishTeamListener {
		void onSuccessPublishTeam(PublishTeamResponse response);
		void onFailPublishTeam(ResponseHead head);
	}
}
