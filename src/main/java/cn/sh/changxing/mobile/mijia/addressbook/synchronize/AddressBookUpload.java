/*
 * Uploads address-book data with a JSON POST and reports through OnRespReceiveUploadListener only
 * whether the server accepted it. The reply body is parsed as EmptyBody, so the result code in the
 * head is all the caller receives. Like the other synchronize classes, it takes the address-book
 * synchronize queue from RequestQueueFactory, builds the URL from two string resources, and tags
 * each request with its simple class name so that cancel can find it.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookUploadRequestBody;
import cn.sh.changxing.mobile.mijia.cloud.comm.BaseResponseListener;
import cn.sh.changxing.mobile.mijia.utils.HttpUtils;
import cn.sh.changxing.module.http.JacksonRequest;
import cn.sh.changxing.module.http.RequestQueueFactory;
import cn.sh.changxing.module.http.entity.base.EmptyBody;
import cn.sh.changxing.module.http.entity.request.HttpEntityRequest;
import cn.sh.changxing.module.http.entity.response.HttpEntityResponse;
import cn.sh.changxing.module.http.entity.response.ResponseHead;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.codehaus.jackson.type.TypeReference;

public class AddressBookUpload {

	/**
	 * This tag is distinct from those of the download, query and version-check classes, so
	 * cancelling an upload leaves their requests running.
	 */
	private final String TAG = AddressBookUpload.this.getClass().getSimpleName().toString();
	private Context mContext;
	// 使用自定义的工厂对象生成RequestQueue
	private RequestQueue mRequestQueue;
	// 请求结果回调接口
	private OnRespReceiveUploadListener mOnRespReceiveListener;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public AddressBookUpload(Context context) {

		// No listener is set by this constructor; setReqResultListener must be called before
		// start, or the callbacks have nothing to call.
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
	public AddressBookUpload(Context context, OnRespReceiveUploadListener listener) {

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
	public void setReqResultListener(OnRespReceiveUploadListener listener) {
		// The callbacks read this field when a reply arrives, so the listener set last before the
		// reply is the one that gets called.
		mOnRespReceiveListener = listener;
	}

	/**
	 * 开始请求
	 * 
	 * @param body
	 *            消息体对象
	 */
	public void start(AddressBookUploadRequestBody body) {
		// No check for a request already in flight; each call adds one more request to the queue.
		Log.i(TAG, "start...");

		// 构造请求URI
		String uri = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_addressbook_sync_upload);

		Log.i(TAG, "uri..." + uri);

		// 构造请求正文
		HttpEntityRequest<AddressBookUploadRequestBody> httpEntityRequest = new HttpEntityRequest<AddressBookUploadRequestBody>();
		httpEntityRequest.setBody(body);
		Log.d(TAG, httpEntityRequest.toString());
		// 创建JacksonRequest
		JacksonRequest<HttpEntityResponse<EmptyBody>> req = new JacksonRequest<HttpEntityResponse<EmptyBody>>(
				// 请求方法（POST）、请求URI、请求对象
				Request.Method.POST, uri, httpEntityRequest,
				// 用于Jackson解析的目标类型（使用TypeReference）
				new TypeReference<HttpEntityResponse<EmptyBody>>() {
				},
				// 请求头
				HttpUtils.getCommHttpHeader(mContext),
				// 上下文
				mContext,
				// 成功回调监听
				new BaseResponseListener<HttpEntityResponse<EmptyBody>>() {
					@Override
					public void onBaseResponse(HttpEntityResponse<EmptyBody> response) {
						Log.d(TAG, response.toString());
						ResponseHead head = response.getHead();

						// 判断结果
						String resCode = head.getResCode();
						// In this branch the code passed to onSuccessUpload is always "0", because
						// it is read again from the same head that just passed the check; a null
						// code goes to onFailUpload.
						if ("0".equals(resCode)) {
							// 成功
							mOnRespReceiveListener.onSuccessUpload(response.getHead()
									.getResCode());
						} else {
							// 异步返回服务器响应信息
							mOnRespReceiveListener.onFailUpload(head);
						}
					}
				},
				// 错误回调监听
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A null head here separates Volley failures, such as a timeout or an HTTP
						// error, from refusals by the server, which come with a head.
						Log.d(TAG, "onErrorResponse:" + error.toString());
						// 异步返回服务器响应信息
						mOnRespReceiveListener.onFailUpload(null);
					}
				});

		// 设置请求标记（可选）
		req.setTag(TAG);

		// 将请求加入请求队列执行
		mRequestQueue.add(req);
	}

	// 取消请求
	public void cancel() {
		// Removes pending upload requests by tag, after which Volley delivers no reply from them
		// to the listener.
		mRequestQueue.cancelAll(TAG);
	}

	/**
	 * 到服务器端请求的结果信息，用于异步返回处理结果
	 */
	public interface OnRespReceiveUploadListener {

		/**
		 * @param resCode
		 *            接收到的消息包头中的结果代码
		 */
		public void onSuccessUpload(String resCode);

		/**
		 * @param head
		 *            接收到消息包头
		 */
		public void onFailUpload(ResponseHead head);
	}
}
