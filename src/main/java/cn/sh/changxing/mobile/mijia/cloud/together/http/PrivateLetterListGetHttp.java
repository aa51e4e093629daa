/*
 * Fetches the private-chat message list from the TSP server and hands the parsed result to one
 * listener. start builds the URL from two string resources and wraps the PrivateLetterListRequest
 * as the body of an HttpEntityRequest. It POSTs this with the common headers, and JacksonRequest
 * parses the reply into HttpEntityResponse<PrivateLetterListResponses>. A head code of "0" calls
 * onSuccessPrivateLetterList with the body; any other code calls onFailPrivateLetterList with the
 * head, and a Volley error calls it with null. Requests are tagged with the class name so that
 * cancel can remove them.
 */
package cn.sh.changxing.mobile.mijia.cloud.together.http;

import android.content.Context;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.cloud.together.request.PrivateLetterListRequest;
import cn.sh.changxing.mobile.mijia.cloud.together.response.PrivateLetterListResponses;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.mobile.mijia.view.entity.together.ChatList;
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

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 请求私聊列表
 * 
 */
public class PrivateLetterListGetHttp {

	private static MyLogger logger = MyLogger.getLogger(PrivateLetterListGetHttp.class.getSimpleName());
	/**
	 * This tag is the same for every instance, so cancel clears all pending requests from this
	 * class that sit on the queue, not only those of one object.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	private RequestQueue mRequestQueue;
	private IOnRespReceivePrivateLetterListListener mOnRespReceiveListener;
	private Context mContext;

	public PrivateLetterListGetHttp(Context mContext) {
		// With this constructor the listener stays null until setReqResultListener is called, and
		// the callbacks in start use it directly, so it must be set before a reply comes back.
		mRequestQueue = RequestQueueFactory.getInstance(mContext).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = mContext;
	}

	public PrivateLetterListGetHttp(Context context, IOnRespReceivePrivateLetterListListener li) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(RequestQueueType.TYPE_MESSAGE, 1);
		this.mContext = context;
		this.mOnRespReceiveListener = li;
	}

	/**
	 * 请求数据回调
	 * 
	 * @param liv
	 */
	public void setReqResultListener(IOnRespReceivePrivateLetterListListener liv) {
		// The callbacks look up this field at delivery time, so changing the listener here
		// redirects replies to requests that are already in flight.
		this.mOnRespReceiveListener = liv;
	}

	/**
	 * 请求数据
	 * 
	 * @param request
	 */
	public void start(PrivateLetterListRequest request) {
		// 拼接请求Url
		String reqUrl = mContext.getResources().getString(R.string.url_tsp_local);
		// The path is appended directly to the host string, so the resources themselves must
		// supply any separator between them.
		reqUrl+=mContext.getResources().getString(R.string.url_get_private_chat_message);
		
		// The full request URL is logged at info level so the endpoint actually used can be
		// checked.
		logger.i("uri==" + reqUrl);

		// 封装内容
		HttpEntityRequest<PrivateLetterListRequest> requestInfoObj = new HttpEntityRequest<PrivateLetterListRequest>();
		requestInfoObj.setBody(request);
		logger.d(requestInfoObj.toString());

		// 请求成功响应的监听
		BaseResponseListener<HttpEntityResponse<PrivateLetterListResponses>> reqSuccListener = new BaseResponseListener<HttpEntityResponse<PrivateLetterListResponses>>() {
			@Override
			public void onBaseResponse(HttpEntityResponse<PrivateLetterListResponses> resp) {
				logger.d(resp.toString());
				ResponseHead head = resp.getHead();
				// Because the comparison is written as "0".equals, a null result code counts as
				// failure and goes to the else branch; the fail callback receives the head object
				// read above.
				if("0".equals(resp.getHead().getResCode())){
					mOnRespReceiveListener.onSuccessPrivateLetterList(resp.getBody());
				}else{
					mOnRespReceiveListener.onFailPrivateLetterList(head);
				}
			}
		};

		// 请求失败响应的监听
		Response.ErrorListener reqErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				logger.d("onErrorResponse:"+volleyError.toString());
				// Passing a null head signals a Volley-level error rather than a server reply, so
				// listeners must handle a null argument in onFailPrivateLetterList.
				mOnRespReceiveListener.onFailPrivateLetterList(null);
			}
		};

		// 发送请求
		JacksonRequest<HttpEntityResponse<PrivateLetterListResponses>> jacksonRequest = 
				new JacksonRequest<HttpEntityResponse<PrivateLetterListResponses>>(
				Request.Method.POST, reqUrl, requestInfoObj, new TypeReference<HttpEntityResponse<PrivateLetterListResponses>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext, reqSuccListener, reqErrorListener);

		// The tag is attached before the request joins the queue, and cancelAll matches on this
		// tag.
		jacksonRequest.setTag(TAG);
		mRequestQueue.add(jacksonRequest);
	}

	// 取消请求
	public void cancel() {
		// After cancelAll, Volley delivers neither callback for the matched pending requests.
		mRequestQueue.cancelAll(TAG);
	}
	
	public void setChatList(List<ChatList> List){
		mTogetherList = List;
	}
	List<ChatList> mTogetherList;
	
	/**
	 * For each request that finishes without being cancelled, exactly one of these two methods is
	 * called.
	 */
	public interface IOnRespReceivePrivateLetterListListener {
		void onSuccessPrivateLetterList(PrivateLetterListResponses responses);
		void onFailPrivateLetterList(ResponseHead head);
	}
}
