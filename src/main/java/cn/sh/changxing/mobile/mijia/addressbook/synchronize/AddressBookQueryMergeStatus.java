/*
 * Asks the server for the address-book merge status with a JSON POST and passes the result to
 * OnRespReceiveQueryMergeStatusListener. It takes its queue from RequestQueueFactory with the same
 * type and argument as the download, upload and version-check classes in this package. start joins
 * two string resources into the URL, wraps the body in an HttpEntityRequest and puts a
 * JacksonRequest on the queue. That request's success callback branches on the head's result code,
 * and its error callback reports a null head. cancel removes pending requests by their class-name
 * tag.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookQueryMergeStatusRequest;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookQueryMergeStatusResponse;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class AddressBookQueryMergeStatus {

	/**
	 * The simple class name serves as the cancel tag, so this class's tag differs from the tags of
	 * the other synchronize classes, and cancel here leaves their requests alone.
	 */
	private final String TAG = AddressBookQueryMergeStatus.this.getClass()
			.getSimpleName().toString();
	private Context mContext;
	// 使用自定义的工厂对象生成RequestQueue
	private RequestQueue mRequestQueue;
	// 请求结果回调接口
	private OnRespReceiveQueryMergeStatusListener mOnRespReceiveListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public AddressBookQueryMergeStatus(Context context) {

		// The listener stays null with this constructor, so setReqResultListener must run before
		// any reply arrives.
		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(
						RequestQueueFactory.RequestQueueType.TYPE_ADDRESSBOOK_SYNCHRONIZE,
						1);
		mContext = context;
	}

	/**
	 * 构造函数（需设置接口实现）
	 * 
	 * @param context
	 *            上下文
	 * @param listener
	 *            响应回调监听实现
	 */
	public AddressBookQueryMergeStatus(Context context,
			OnRespReceiveQueryMergeStatusListener listener) {

		mRequestQueue = RequestQueueFactory.getInstance(context)
				.getRuquestQueue(
						RequestQueueFactory.RequestQueueType.TYPE_ADDRESSBOOK_SYNCHRONIZE,
						1);

		mContext = context;
		mOnRespReceiveListener = listener;
	}

	/**
	 * 设置请求结果通知的接口实现
	 * 
	 * @param listener
	 *            接口实现
	 */
	public void setReqResultListener(OnRespReceiveQueryMergeStatusListener listener) {
		// The callbacks read this field when the reply arrives and do not capture it in start, so
		// swapping the listener while a request is pending sends that request's result to the new
		// listener.
		mOnRespReceiveListener = listener;
	}

	/**
	 * 开始请求
	 * 
	 * @param body
	 *            消息体对象
	 */
	public void start(AddressBookQueryMergeStatusRequest body) {
		// Each call adds a new, independent request, so calling start twice before a reply
		// produces two callbacks.
		Log.i(TAG, "start...");

		// 构造请求URI
		String uri = mContext.getResources().getString(R.string.url_tsp_local) + 
				    mContext.getResources().getString(R.string.url_addressbook_sync_query_merge_status);

		Log.i(TAG, "uri..." + uri);

		// 构造请求正文
		HttpEntityRequest<AddressBookQueryMergeStatusRequest> httpEntityRequest = new HttpEntityRequest<AddressBookQueryMergeStatusRequest>();
		// Only the body of the envelope is filled here, with the caller's object passed through
		// unchanged.
		httpEntityRequest.setBody(body);
		Log.d(TAG, httpEntityRequest.toString());
		
		// 创建JacksonRequest
		JacksonRequest<HttpEntityResponse<AddressBookQueryMergeStatusResponse>> req = new JacksonRequest<HttpEntityResponse<AddressBookQueryMergeStatusResponse>>(
				// 请求方法（POST）、请求URI、请求对象
				Request.Method.POST, uri, httpEntityRequest,
				// 用于Jackson解析的目标类型（使用TypeReference）
				new TypeReference<HttpEntityResponse<AddressBookQueryMergeStatusResponse>>() {
				},
				// 请求头
				HttpUtils.getCommHttpHeader(mContext),
				// 上下文
				mContext,
				// 成功回调监听
				new BaseResponseListener<HttpEntityResponse<AddressBookQueryMergeStatusResponse>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<AddressBookQueryMergeStatusResponse> response) {
						Log.d(TAG, response.toString());
						ResponseHead head = response.getHead();

						// 判断结果
						String resCode = head.getResCode();
						// Only the exact string "0" counts as success; a null code or any other
						// code is passed on with the whole head, so the listener can read the code
						// itself.
						if ("0".equals(resCode)) {
							// 成功
							mOnRespReceiveListener
									.onSuccessQueryStatus(response.getBody());
						} else {
							// 异步返回服务器响应信息
							mOnRespReceiveListener.onFailQueryStatus(head);
						}
					}
				},
				// 错误回调监听
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A null head marks a failure at the Volley level, such as a timeout or a
						// reply that could not be parsed, as distinct from a result code sent by
						// the server.
						Log.d(TAG, "onErrorResponse:" + error.toString());
						// 异步返回服务器响应信息
						mOnRespReceiveListener.onFailQueryStatus(null);
					}
				});

		// 设置请求标记（可选）
		req.setTag(TAG);

		// 将请求加入请求队列执行
		mRequestQueue.add(req);
	}

	// 取消请求
	public void cancel() {
		// Cancels every pending request tagged with this class name, and Volley then skips
		// delivering their replies.
		mRequestQueue.cancelAll(TAG);
	}

	/**
	 * 到服务器端请求的结果信息，用于异步返回处理结果
	 */
	public interface OnRespReceiveQueryMergeStatusListener {

		/**
		 * @param body
		 *            接收到消息正文
		 */
		public void onSuccessQueryStatus(AddressBookQueryMergeStatusResponse body);

		/**
		 * @param head
		 *            接收到消息包头
		 */
		public void onFailQueryStatus(ResponseHead head);
	}
}
