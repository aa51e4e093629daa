/*
 * Sends a user-trace-list query to the TSP server and reports the result through one listener.
 * start wraps the caller's GetUserTraceListRequest as the body of an HttpEntityRequest. It POSTs
 * that to the host string joined with the friend-footprint path, using the common headers, and
 * JacksonRequest parses the reply into HttpEntityResponse<GetTraceResponse>. A head code of "0"
 * leads to onSuccessGetUserTraceList with the body; any other code leads to onFailGetUserTraceList
 * with the head, and a Volley error leads to the same call with null. Each request carries the
 * class-name tag, which lets cancel drop it.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.GetUserTraceListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.GetTraceResponse;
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
 * 用户足迹列表
 * 
 */
public class GetUserTraceListHttp {
	
	private static MyLogger logger = MyLogger.getLogger(GetMyTraceListHttp.class.getSimpleName());
	/**
	 * The tag is the simple class name, so every instance shares it, and cancel removes pending
	 * requests of this class from the queue whichever instance added them.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	private RequestQueue mRequestQueue;
	private IOnRespReceiveGetUserTraceListListener mOnRespReceiveListener;
	private Context mContext;
	
	
	public GetUserTraceListHttp(Context mContext) {
		// This constructor leaves the listener null, so setReqResultListener must be called before
		// a response arrives, because both callbacks in start call the listener without a check.
		mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = mContext;
	}
	
	public GetUserTraceListHttp(Context context, IOnRespReceiveGetUserTraceListListener li) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = context;
		this.mOnRespReceiveListener = li;
	}
	
	/**
	 * 回调
	 * @param liv
	 */
	public void setReqResultListener(IOnRespReceiveGetUserTraceListListener liv){
		// The callbacks read this field when the response arrives, not when start runs, so a new
		// listener also receives replies to requests already queued.
		this.mOnRespReceiveListener = liv;
	}
	/**
	 * 请求数据
	 * @param requestInfo
	 */
	public void start(GetUserTraceListRequest requestInfo) {
		String tspHostUrl = mContext.getString(R.string.url_tsp_local);
		// The two resource strings are joined with no separator added, so any slash has to be part
		// of one of them already.
		String methodUrl = mContext.getString(R.string.url_get_friend_foot_print);
		// 拼接请求Url
		String reqUrl = tspHostUrl + methodUrl;
		// 拼接请求信息
		HttpEntityRequest<GetUserTraceListRequest> requestInfoObj = new HttpEntityRequest<GetUserTraceListRequest>();
		requestInfoObj.setBody(requestInfo);
		logger.d(requestInfoObj.toString());
		// 请求成功响应的监听
		BaseResponseListener<HttpEntityResponse<GetTraceResponse>> reqSuccListener = new BaseResponseListener<HttpEntityResponse<GetTraceResponse>>() {
			@Override
			public void onBaseResponse(HttpEntityResponse<GetTraceResponse> response) {
				ResponseHead head = response.getHead();
				String resultCode = head.getResCode();
				logger.d("receive response："+response.toString());
				// Only the exact code "0" counts as success; any other code goes to the fail
				// callback along with the whole head, so the caller can read the code.
				if (resultCode.equals("0")){
					mOnRespReceiveListener.onSuccessGetUserTraceList(response.getBody());
				}else{
					logger.e("---------------------------receive error code:"+resultCode);
					mOnRespReceiveListener.onFailGetUserTraceList(head);
				}
			}
		};
		// 请求失败响应的监听
		Response.ErrorListener reqErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				logger.d("onErrorResponse:"+volleyError.toString());
				// A null head marks a Volley-level failure, unlike the server rejection above
				// where the head is present, so listeners tell the two cases apart by checking for
				// null.
				mOnRespReceiveListener.onFailGetUserTraceList(null);
			}
		};
		
		// 发送请求
		JacksonRequest<HttpEntityResponse<GetTraceResponse>> jacksonRequest = 
				new JacksonRequest<HttpEntityResponse<GetTraceResponse>>(Request.Method.POST, reqUrl, requestInfoObj,
						new TypeReference<HttpEntityResponse<GetTraceResponse>>(){},
						HttpUtils.getCommHttpHeader(mContext), mContext, reqSuccListener, reqErrorListener);
		// The tag is set before the request is added, so cancel can match it while it is pending.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}
	//取消请求
	public void cancel() {
		// Volley matches requests by tag and, once it cancels a request, delivers neither callback
		// for it; requests that have already been delivered are not affected.
		mRequestQueue.cancelAll(TAG);
	}
	/**
	 * start uses this callback pair: exactly one of the two methods runs for each request that
	 * completes without being cancelled.
	 */
	public interface IOnRespReceiveGetUserTraceListListener{
		void onSuccessGetUserTraceList(GetTraceResponse requestInfoResponse);
		void onFailGetUserTraceList(ResponseHead head);
	}
}
