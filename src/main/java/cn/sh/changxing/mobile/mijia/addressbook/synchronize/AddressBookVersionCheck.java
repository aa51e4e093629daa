/*
 * Checks the merge version of the address book against the server with a JSON POST and passes the
 * parsed AddressBookCheckMergeVersionResponse to OnRespReceiveCheckVersionListener. start builds
 * the URL from the base and path string resources and wraps the caller's body in an
 * HttpEntityRequest. It then puts a JacksonRequest on the address-book synchronize queue from
 * RequestQueueFactory, with the common headers from HttpUtils. On the reply, the result code in
 * the head decides between onSuccessCheckVersion and onFailCheckVersion, and a Volley error
 * reports a null head. The context is kept so that start can read resources and headers later.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookCheckMergeVersionRequest;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookCheckMergeVersionResponse;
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

public class AddressBookVersionCheck {

	/**
	 * Serves as the cancel tag; it is the simple class name, so every pending version check on the
	 * queue shares it.
	 */
	private final String TAG = AddressBookVersionCheck.this.getClass().getSimpleName().toString();
	private Context mContext;
	// 使用自定义的工厂对象生成RequestQueue
	private RequestQueue mRequestQueue;
	// 请求结果回调接口
	private OnRespReceiveCheckVersionListener mOnRespReceiveListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public AddressBookVersionCheck(Context context) {

		// This constructor leaves the listener null, so a listener must be set before a reply
		// comes back.
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueFactory.RequestQueueType.TYPE_ADDRESSBOOK_SYNCHRONIZE, 1);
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
	public AddressBookVersionCheck(Context context, OnRespReceiveCheckVersionListener listener) {

		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueFactory.RequestQueueType.TYPE_ADDRESSBOOK_SYNCHRONIZE, 1);

		mContext = context;
		mOnRespReceiveListener = listener;
	}

	/**
	 * 设置请求结果通知的接口实现
	 * 
	 * @param listener
	 *            接口实现
	 */
	public void setReqResultListener(OnRespReceiveCheckVersionListener listener) {
		// Both callbacks use whichever listener is in this field when the reply arrives, not the
		// one present when start ran.
		mOnRespReceiveListener = listener;
	}

	/**
	 * 开始请求
	 * 
	 * @param body
	 *            消息体对象
	 */
	public void start(AddressBookCheckMergeVersionRequest body) {
		// Every call puts a separate request on the queue, and each one reports once, through
		// either the success callback or the error callback.
		Log.i(TAG, "start...");

		// 构造请求URI
		String uri = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_addressbook_sync_check_merge_version);
		// The URL is the base resource and the merge-version path resource joined directly, with
		// nothing added between them.
		Log.i(TAG, "uri..." + uri);

		// 构造消息
		HttpEntityRequest<AddressBookCheckMergeVersionRequest> httpEntityRequest = new HttpEntityRequest<AddressBookCheckMergeVersionRequest>();
		httpEntityRequest.setBody(body);
		Log.d(TAG, httpEntityRequest.toString());


		// 创建JacksonRequest
		JacksonRequest<HttpEntityResponse<AddressBookCheckMergeVersionResponse>> req = new JacksonRequest<HttpEntityResponse<AddressBookCheckMergeVersionResponse>>(
				// 请求方法（POST）、请求URI、请求对象
				Request.Method.POST, uri, httpEntityRequest, new TypeReference<HttpEntityResponse<AddressBookCheckMergeVersionResponse>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				// 成功回调监听
				new BaseResponseListener<HttpEntityResponse<AddressBookCheckMergeVersionResponse>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<AddressBookCheckMergeVersionResponse> response) {
						Log.d(TAG, response.toString());
						ResponseHead head = response.getHead();

						// 判断结果
						String resCode = head.getResCode();
						// Only the exact string "0" passes; a null code or any other code sends
						// the whole head to onFailCheckVersion, and the body is passed on only on
						// success.
						if ("0".equals(resCode)) {
							// 成功
							mOnRespReceiveListener.onSuccessCheckVersion(response.getBody());
						} else {
							// 异步返回服务器响应信息
							// 失败
							mOnRespReceiveListener.onFailCheckVersion(head);
						}

					}
				},
				// 错误回调监听
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A null head marks a failure in Volley, such as a timeout or a reply that
						// could not be parsed, and not a server result code.
						Log.d(TAG, "onErrorResponse:" + error.toString());
						// 异步返回服务器响应信息
						mOnRespReceiveListener.onFailCheckVersion(null);
					}
				});

		// 设置请求标记（可选）
		req.setTag(TAG);

		// 将请求加入请求队列执行
		mRequestQueue.add(req);
	}

	// 取消请求
	public void cancel() {
		// Cancels every pending request tagged with this class name, and Volley then delivers none
		// of their replies.
		mRequestQueue.cancelAll(TAG);
	}

	/**
	 * 到服务器端请求的结果信息，用于异步返回处理结果
	 */
	public  interface OnRespReceiveCheckVersionListener {

		/**
		 * @param body
		 *            接收到消息正文
		 */
		public void onSuccessCheckVersion(AddressBookCheckMergeVersionResponse body);

		/**
		 * @param head
		 *            接收到消息包头
		 */
		public void onFailCheckVersion(ResponseHead head);
	}

}
