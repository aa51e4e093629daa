/*
 * Sends an address-book download request as a JSON POST and reports the parsed result through
 * OnRespReceiveDownloadListener. start wraps the caller's body in an HttpEntityRequest and builds
 * the URL from two string resources. It then puts a JacksonRequest on the queue that
 * RequestQueueFactory returns for the address-book synchronize type. When the reply arrives, one
 * anonymous callback turns the response head into onSuccessDownload or onFailDownload, and the
 * other turns a Volley error into onFailDownload. A listener must be in place, set by the
 * constructor or by setReqResultListener, before any reply comes back.
 */
package cn.sh.changxing.mobile.mijia.addressbook.synchronize;

import android.content.Context;
import android.util.Log;

import cn.sh.changxing.mobile.mijia.R;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookDownloadRequest;
import cn.sh.changxing.mobile.mijia.addressbook.synchronize.entity.AddressBookDownloadResponse;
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

public class AddressBookDownload {

	/**
	 * Also used as the Volley request tag, so cancel reaches every pending request on the queue
	 * tagged with this simple class name, not only the last one this instance started.
	 */
	private final String TAG = this.getClass().getSimpleName().toString();
	private Context mContext;
	// 使用自定义的工厂对象生成RequestQueue
	private RequestQueue mRequestQueue;
	// 请求结果回调接口
	private OnRespReceiveDownloadListener mOnRespReceiveListener;

	/**
	 * Leaves the listener null, so call setReqResultListener before a reply can arrive, because
	 * both callbacks call the listener without a null check.
	 */
	public AddressBookDownload(Context context) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueFactory.RequestQueueType.TYPE_ADDRESSBOOK_SYNCHRONIZE, 1);
		mContext = context;
	}

	public AddressBookDownload(Context context, OnRespReceiveDownloadListener listener) {
		mRequestQueue = RequestQueueFactory.getInstance(context).getRuquestQueue(
				RequestQueueFactory.RequestQueueType.TYPE_ADDRESSBOOK_SYNCHRONIZE, 1);

		mContext = context;
		mOnRespReceiveListener = listener;
	}

	public void setReqResultListener(OnRespReceiveDownloadListener listener) {
		mOnRespReceiveListener = listener;
	}

	/**
	 * 开始请求
	 * 
	 * @param body
	 *            消息体对象
	 */
	public void start(AddressBookDownloadRequest body) {
		Log.i(TAG, "start...");

		// 1、构造请求URI
		String uri = mContext.getResources().getString(R.string.url_tsp_local)
				+ mContext.getResources().getString(R.string.url_addressbook_sync_download);
		Log.i(TAG, "uri..." + uri);

		// 构造消息
		HttpEntityRequest<AddressBookDownloadRequest> httpEntityRequest = new HttpEntityRequest<AddressBookDownloadRequest>();
		httpEntityRequest.setBody(body);
		Log.d(TAG, httpEntityRequest.toString());

		// 2、创建JacksonRequest
		JacksonRequest<HttpEntityResponse<AddressBookDownloadResponse>> req = new JacksonRequest<HttpEntityResponse<AddressBookDownloadResponse>>(
		// 请求方法（POST）、请求URI、请求对象
				Request.Method.POST, uri, httpEntityRequest, new TypeReference<HttpEntityResponse<AddressBookDownloadResponse>>() {
				}, HttpUtils.getCommHttpHeader(mContext), mContext,
				// 成功回调监听
				new BaseResponseListener<HttpEntityResponse<AddressBookDownloadResponse>>() {

					@Override
					public void onBaseResponse(HttpEntityResponse<AddressBookDownloadResponse> response) {
						Log.d(TAG, response.toString());
						ResponseHead head = response.getHead();

						// 判断结果
						String resCode = head.getResCode();
						// With the literal first, a null resCode goes to the failure branch
						// instead of throwing; any code other than exactly "0", for example "1",
						// counts as failure.
						if ("0".equals(resCode)) {
							// 成功
							mOnRespReceiveListener.onSuccessDownload(response.getBody());
						} else {
							// 异步返回服务器响应信息
							// 失败
							mOnRespReceiveListener.onFailDownload(head);
						}
					}
				},
				// 错误回调监听
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d(TAG, "onErrorResponse:" + error.toString());

						// 异步返回服务器响应信息
						mOnRespReceiveListener.onFailDownload(null);
					}
				});

		// 3、设置请求标记（可选，请求取消时用）
		req.setTag(TAG);

		// 4、将请求加入请求队列执行
		mRequestQueue.add(req);
	}

	/**
	 * 请求取消
	 */
	public void cancel() {
		// Volley does not deliver replies for cancelled requests, so the listener gets no callback
		// for them.
		mRequestQueue.cancelAll(TAG);
	}

	/**
	 * 到服务器端请求的结果信息，用于异步返回处理结果
	 */
	public interface OnRespReceiveDownloadListener {

		/**
		 * 成功时调用
		 * 
		 * @param body
		 */
		public void onSuccessDownload(AddressBookDownloadResponse body);

		/**
		 * 失败时调用
		 * 
		 * @param head
		 */
		public void onFailDownload(ResponseHead head);
	}
}
